package com.example.vod.pages

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.example.vod.MoviesFragment
import com.example.vod.StandIn
import com.example.vod.pages.main.MainActivity
import com.example.vod.pages.player.PlaybackVideoFragment
import com.example.vod.presenters.views.HeaderDetailView
import com.example.vod.vod.UserConfig
import com.example.vod.vod.domain.model.output.SendCodeOutput
import com.example.vod.vod.domain.model.output.VodMediaEntity
import com.example.vod.vod.util.LoadListener
import com.example.vod.vod.util.LoginUtils
import io.reactivex.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class MediaPageTest {
    private val phone = "989120000001"

    private fun signIn() = LoginUtils.getInstance(UserConfig.selectedAccount).let { login ->
        val disposable = CompositeDisposable()
        login.sendCode(disposable, phone, null, object : LoadListener<SendCodeOutput> {
            override fun onDidLoad(output: SendCodeOutput) =
                login.signIn(disposable, phone, output.phone_code_hash, StandIn.server.lastSmsCode(phone), null)
            override fun onError(e: Exception) {}
        })
    }

    private fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    @Test
    fun aSeriesShowsItsSeasonsTakesALikeAndPlays() {
        StandIn.server
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandIn.settle { activity.supportFragmentManager.fragments.any { it is MoviesFragment } }
        signIn()
        StandIn.settle { StandIn.server.phoneOf(com.example.vod.controller.AppPreferences.getInstance(UserConfig.selectedAccount).auth ?: "") == phone }
        activity.changeFragment(MediaDetailsFragment.newInstance("s1", null, null))
        lateinit var page: MediaDetailsFragment
        StandIn.settle(10000) { activity.supportFragmentManager.fragments.filterIsInstance<MediaDetailsFragment>().firstOrNull()?.also { page = it }?.seasonAdapterMap?.values?.all { it.size() > 0 } == true && page.seasonAdapterMap.size == 2 }
        val episodes = page.seasonAdapterMap.mapValues { (_, a) -> (0 until a.size()).map { (a[it] as VodMediaEntity).mediaId } }
        assertEquals(mapOf("s1-1" to listOf("e1", "e2"), "s1-2" to listOf("e3", "e4")), episodes)
        val header = find(page.requireView(), HeaderDetailView::class.java)!!
        assertEquals(View.VISIBLE, header.likeIcon.visibility)
        header.likeIcon.performClick()
        StandIn.settle { StandIn.server.likes(phone).isNotEmpty() }
        assertEquals(setOf("s1"), StandIn.server.likes(phone).keys)
        header.playLl.performClick()
        StandIn.settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandIn.settle { activity.supportFragmentManager.fragments.any { it is PlaybackVideoFragment } }
        assertEquals(true, activity.supportFragmentManager.fragments.any { it is PlaybackVideoFragment })
    }
}
