/*
 * A focusable, centred, bold text row for a settings list that shows the title of its assigned
 * item.
 */
package com.example.vod.presenters.views

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.rbmain.tv.R
import com.example.vod.utils.AndroidUtilities
import com.example.vod.utils.Theme

class SettingItemCell(context: Context) : AppCompatTextView(context) {


    var item: SettingsAlertDialog.Item? = null
        set(value) {
            // The text follows the item; a null item clears it.
            text = value?.title
            field = value
        }

    init {
        background = ContextCompat.getDrawable(context, R.drawable.bg_setting_item)
        setTextColor(ContextCompat.getColorStateList(context, R.color.text_selector_white_black))
        textSize = 20f
        typeface = Theme.getHomePageTypeFaceBold()
        gravity = Gravity.CENTER
        // Only vertical padding is set; horizontal centring comes from gravity.
        setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8))
        // Focusable in touch mode as well, so it can take key focus in either mode.
        isFocusable = true
        isFocusableInTouchMode = true
    }
}
