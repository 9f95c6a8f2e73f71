/*
 * Base for search pages built on the custom search fragment. On resume it tells MainActivity
 * whether the header and navbar are needed, it hands navigation to the activity, and it paints the
 * created view with the app background color. Unlike the other bases, it sets no crash report key.
 */
package com.example.vod.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.rbmain.tv.R
import com.example.vod.pages.main.MainActivity
import com.example.vod.pages.search.leanback.CustomSearchSupportFragment
import com.example.vod.utils.getBackgroundColor

abstract class BaseSearchFragment : CustomSearchSupportFragment() , FirstPageFragment {
    open fun needNavbar() = true
    override fun onResume() {
        super.onResume()
        (this.activity as? MainActivity)?.checkHeader(needHeader())
        (this.activity as? MainActivity)?.checkNavbar(needNavbar())
    }
    override fun changeFragment(fragment: Fragment, addToBackstack: Boolean) {
        (activity as? MainActivity)?.changeFragment(fragment)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The badge drawable is set before the parent creates the view. requireContext throws
        // IllegalStateException when the fragment has no context.
        setBadgeDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_search_badge))
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.setBackgroundColor(getBackgroundColor())
        return view
    }
}
