package com.example.vod.base

import androidx.fragment.app.Fragment

/**
 * صفحاتی که که هدر برای ان مهم است
 */
interface FirstPageFragment {
    /**
     * Read by MainActivity on every resume to show or hide the header.
     */
    fun needHeader():Boolean
    fun changeFragment(fragment: Fragment, addToBackstack: Boolean = false)
}
