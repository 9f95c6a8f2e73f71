/*
 * Header presenter that shows a ListRow's header name in a TitleView of fixed height and hides the
 * view when the name is null or empty.
 */
package com.example.vod.presenters

import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter
import androidx.recyclerview.widget.RecyclerView
import com.example.vod.presenters.views.TitleView
import com.example.vod.utils.AndroidUtilities

class CustomRowHeader : RowHeaderPresenter() {

    companion object {
        /**
         * This is computed once, when the companion is first used, and keeps the value dp returned
         * at that time.
         */
        val HEIGHT = AndroidUtilities.dp(36)
    }

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val view = TitleView(parent?.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                HEIGHT
            )
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        if (item is ListRow) {
            (viewHolder?.view as? TitleView)?.apply {
                if (item.headerItem.name?.isNotEmpty() == true) {
                    visibility = View.VISIBLE
                    titleTextView.text = item.headerItem.name
                } else {
                    // GONE is used rather than INVISIBLE, so a row without a name takes no header
                    // space. Items that are not a ListRow leave the view untouched.
                    visibility = View.GONE
                }
            }
        }
    }
}
