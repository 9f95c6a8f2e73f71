/*
 * Turns a skip object into a focusable pill whose background and text colours both switch on the
 * focused state. setPlaySkip stores the object and its text, and the click listener set in init
 * forwards whichever object is stored at click time.
 */
package com.example.vod.presenters.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.example.vod.vod.domain.model.VodPlaySkipObject

/**
 * Focusable button showing a play skip object's text (e.g. "skip intro"); a click hands that
 * object to the skip listener.
 */
class VodSkipMessageCell(context: Context) : FrameLayout(context) {
    interface SkipListener {
        fun onSkipClick(playSkipObject: VodPlaySkipObject?)
    }

    private var playSkip: VodPlaySkipObject? = null
    private var skipListener: SkipListener? = null
    private val textView = TextView(context).apply {
        textSize = 15f
        gravity = Gravity.CENTER
        // Makes the label take the frame's focused state, which its colour list depends on.
        isDuplicateParentStateEnabled = true
        // Focused text is black, to read on the white focused background; otherwise it is white.
        setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()), intArrayOf(Color.BLACK, Color.WHITE)))
    }

    init {
        val density = resources.displayMetrics.density
        fun round(color: Int) = GradientDrawable().apply { cornerRadius = 8 * density; setColor(color) }
        background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_focused), round(Color.WHITE))
            // The empty state set matches any state, so it must come after the focused one.
            addState(intArrayOf(), round(0x99000000.toInt()))
        }
        isFocusable = true
        setPadding((20 * density).toInt(), (10 * density).toInt(), (20 * density).toInt(), (10 * density).toInt())
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Does nothing without a listener, and passes null if no skip object was set yet.
        setOnClickListener { skipListener?.onSkipClick(playSkip) }
    }

    fun setSkipListener(listener: SkipListener) {
        skipListener = listener
    }

    fun setPlaySkip(playSkipObject: VodPlaySkipObject) {
        playSkip = playSkipObject
        textView.text = playSkipObject.text
    }
}
