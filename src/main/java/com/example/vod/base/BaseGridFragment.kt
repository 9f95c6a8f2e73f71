/*
 * Base for leanback vertical grid pages hosted in MainActivity. Each resume tags crash reports
 * with fragmentName and tells the activity whether the header and navbar are needed. needHeader
 * comes from the subclass, and needNavbar defaults to true. The created root view gets the app
 * background color.
 */
package com.example.vod.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.leanback.app.VerticalGridSupportFragment
import com.example.vod.pages.main.MainActivity
import com.example.vod.utils.getBackgroundColor
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * این کلاس در واقع شامل نگارش های رایج برای تمامی صفحاتی است که از این فرگمنت استفاده کرده اند
 */
abstract class BaseGridFragment : VerticalGridSupportFragment() , FirstPageFragment{
    var fragmentName = "BaseGridFragment"
    open fun needNavbar() = true

    override fun onResume() {
        super.onResume()
        FirebaseCrashlytics.getInstance().setCustomKey("fragmentName",fragmentName)
        (this.activity as? MainActivity)?.checkHeader(needHeader())
        (this.activity as? MainActivity)?.checkNavbar(needNavbar())
    }
    /**
     * Only the fragment reaches the activity, and addToBackstack goes unused. If the host is not a
     * MainActivity, the safe cast makes this do nothing.
     */
    override fun changeFragment(fragment: Fragment, addToBackstack: Boolean) {
        (activity as? MainActivity)?.changeFragment(fragment)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The safe call tolerates a null view from the grid fragment.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.setBackgroundColor(getBackgroundColor())
        return view
    }

}
