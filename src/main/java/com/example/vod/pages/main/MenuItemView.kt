/*
 * Sets up its look in init: right-aligned text with density-scaled padding, plus a text colour
 * list and a background list keyed on focused, then activated, then the default. Assigning item
 * stores the LinkItem and shows its title.
 */
package com.example.vod.pages.main

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.rbmain.tv.R
import com.example.vod.vod.domain.model.LinkItem

/**
 * One focusable side-menu entry; the focused entry is highlighted and the activated one (the
 * selected page) keeps a red text.
 */
class MenuItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private lateinit var linkItem: LinkItem
    /** Setting it shows the item's title. */
    var item: LinkItem
        get() = linkItem
        set(value) {
            linkItem = value
            // Uses the first non-null title among listing, list and media, then the cast's name;
            // if all are null, the text becomes empty.
            text = value.listing?.title ?: value.list?.title ?: value.media?.title ?: value.cast?.castName
        }

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        // 16 dp converted to px; for example, 32 px at density 2.
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, 0, pad, 0)
        textSize = 15f
        // A state list takes its first matching entry, so an item that is both focused and
        // activated shows black text, not red; the empty set is the fallback.
        setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf(android.R.attr.state_activated), intArrayOf()),
            intArrayOf(Color.BLACK, ContextCompat.getColor(context, R.color.redPrimary), Color.WHITE)))
        background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_focused), ColorDrawable(Color.WHITE))
            // Translucent white (0x33 alpha) marks the selected page while it is not focused.
            addState(intArrayOf(android.R.attr.state_activated), ColorDrawable(Color.parseColor("#33FFFFFF")))
            addState(intArrayOf(), ColorDrawable(Color.TRANSPARENT))
        }
    }
}
