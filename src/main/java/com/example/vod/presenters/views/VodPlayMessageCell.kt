/*
 * Keeps one message object and shows it in a rounded, padded bubble whose colour the setter picks
 * from the message type; currentObject reads the same field.
 */
package com.example.vod.presenters.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.rbmain.tv.R
import com.example.vod.vod.domain.model.VodPlayMessageObject

/**
 * Bubble showing a play message's text: red for a Warning, dark for Info.
 */
class VodPlayMessageCell(context: Context) : FrameLayout(context) {
    private val textView = TextView(context).apply {
        textSize = 14f
        gravity = Gravity.RIGHT
        setTextColor(Color.WHITE)
    }

    var playMessage: VodPlayMessageObject? = null
        set(value) {
            // The setter casts background to GradientDrawable, so the background set in init must
            // not be replaced.
            field = value
            // A null message clears the text and falls back to the dark colour.
            textView.text = value?.text
            (background as GradientDrawable).setColor(
                if (value?.type == VodPlayMessageObject.TypeEnum.Warning) ContextCompat.getColor(context, R.color.redPrimary)
                else 0xCC000000.toInt()
            )
        }

    val currentObject: VodPlayMessageObject? get() = playMessage

    init {
        val density = resources.displayMetrics.density
        // Corners of 8 dp; 0xCC000000 is black at about 80% opacity.
        background = GradientDrawable().apply { cornerRadius = 8 * density; setColor(0xCC000000.toInt()) }
        setPadding((12 * density).toInt(), (8 * density).toInt(), (12 * density).toInt(), (8 * density).toInt())
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT))
    }
}
