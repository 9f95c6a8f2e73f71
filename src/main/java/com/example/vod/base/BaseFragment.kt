/*
 * Base for plain fragments hosted in MainActivity. Each resume tags crash reports with
 * fragmentName, asks the activity to show or hide the header and navbar, and renews the disposable
 * container. Each pause disposes that container, so subscriptions added to it live only from
 * resume to pause. The created view gets the app background color.
 */
package com.example.vod.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.example.vod.pages.main.MainActivity
import com.example.vod.utils.getBackgroundColor
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.disposables.CompositeDisposable

/**
 * این کلاس در واقع شامل نگارش های رایج برای تمامی صفحاتی است که از این فرگمنت استفاده کرده اند
 */
abstract class BaseFragment : Fragment() , FirstPageFragment{
    /**
     * This is replaced in onResume once disposed, so read the property each time rather than
     * keeping a reference.
     */
    var fragmentCompositeDisposable : CompositeDisposable = CompositeDisposable()
    var fragmentName = "BaseFragment"
    override fun onResume() {
        super.onResume()
        FirebaseCrashlytics.getInstance().setCustomKey("fragmentName",fragmentName)
        (this.activity as? MainActivity)?.checkHeader(needHeader())
        (this.activity as? MainActivity)?.checkNavbar(needNavbar())
        // A disposed CompositeDisposable disposes anything added to it, so after onPause a fresh
        // one is needed.
        if (fragmentCompositeDisposable.isDisposed)
            fragmentCompositeDisposable = CompositeDisposable()
    }
    open fun needNavbar() = true
    override fun changeFragment(fragment: Fragment, addToBackstack: Boolean) {
        (activity as? MainActivity)?.changeFragment(fragment)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.setBackgroundColor(getBackgroundColor())
        return view
    }
    override fun onPause() {
        // Disposal comes before super.onPause, so subscriptions stop while the fragment is still
        // in its paused transition.
        fragmentCompositeDisposable.dispose()
        super.onPause()
    }


}
