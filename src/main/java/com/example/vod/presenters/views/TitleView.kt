/*
 * Hosts a single title text view in a horizontal layout; setOverlayColor changes only that view's
 * text color.
 */
package com.example.vod.presenters.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.example.vod.utils.ViewHelper

@SuppressLint("ViewConstructor")
class TitleView : LinearLayout {
    val titleTextView: TextView

    constructor(context: Context?) : super(context) {
        orientation = HORIZONTAL
        titleTextView = ViewHelper.createTextViewWhite(
            context,
            18,
            false
        )
        titleTextView.apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, 0, 0, 0)
            // TextView has no addView, so inside apply this call goes to the enclosing TitleView
            // and adds the text view to it.
            addView(titleTextView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

    }

    fun setOverlayColor(color: Int) {
        titleTextView.setTextColor(color)
    }

}
