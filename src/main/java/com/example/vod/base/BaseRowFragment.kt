package com.example.vod.base

import androidx.fragment.app.Fragment
import androidx.leanback.app.RowsSupportFragment
import com.example.vod.pages.main.MainActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * این کلاس در واقع شامل نگارش های رایج برای تمامی صفحاتی است که از این فرگمنت استفاده کرده اند
 */
abstract class BaseRowFragment : RowsSupportFragment(),FirstPageFragment {
    /**
     * Subclasses override this so crash reports name the right row page.
     */
    var fragmentName = "BaseRowFragment"

    open fun needNavbar() = true

    override fun onResume() {
        super.onResume()
        // Tags crash reports with the row page that was last resumed, before the header and navbar
        // are updated.
        FirebaseCrashlytics.getInstance().setCustomKey("fragmentName",fragmentName)
        (this.activity as? MainActivity)?.checkHeader(needHeader())
        (this.activity as? MainActivity)?.checkNavbar(needNavbar())
    }

    /**
     * Does nothing when the host is not MainActivity.
     */
    override fun changeFragment(fragment: Fragment, addToBackstack: Boolean) {

        (activity as? MainActivity)?.changeFragment(fragment)
    }



}
