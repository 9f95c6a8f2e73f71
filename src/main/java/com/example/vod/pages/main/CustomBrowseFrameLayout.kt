package com.example.vod.pages.main

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.leanback.widget.BrowseFrameLayout

/**
 * A BrowseFrameLayout whose focus search asks its OnFocusSearchListener: it may refuse the move
 * (focus stays put) or name another target; otherwise the default search result is used.
 */
class CustomBrowseFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BrowseFrameLayout(context, attrs) {
    interface OnFocusSearchListener {
        fun onFocusSearch(focused: View, direction: Int, default: View?): View?
        fun requestedFocus(focused: View?, direction: Int, default: View?): Boolean
    }

    private var focusSearchListener: OnFocusSearchListener? = null

    fun setOnFocusSearchListener(listener: OnFocusSearchListener) {
        focusSearchListener = listener
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        // Computed first so the listener can compare against it and the method can fall back to
        // it.
        val default = super.focusSearch(focused, direction)
        val listener = focusSearchListener ?: return default
        // Returning the focused view keeps focus where it is, so the move is refused.
        if (!listener.requestedFocus(focused, direction, default)) return focused
        // With no focused view, or a null answer from the listener, the default target is used.
        return focused?.let { listener.onFocusSearch(it, direction, default) } ?: default
    }
}
