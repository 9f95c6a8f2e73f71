/*
 * Builds a search screen in code: a bar with the query field and a badge, the on-screen text
 * keyboard bound to that field, and a container that receives a RowsSupportFragment for results.
 * The provider, click listener and badge may be set before or after the views exist. Each is kept
 * in a field and applied at once when its target already exists, or later when onCreateView and
 * onViewCreated build that target. Edits to the field reach the provider as they happen.
 */
package com.example.vod.pages.search.leanback

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import com.example.vod.presenters.views.Keyboard
import com.example.vod.utils.LayoutHelper

/**
 * A search page: a query field typed with the on-screen text keyboard, and below it the result
 * rows of the SearchResultProvider's adapter. Every change of the query goes to
 * onQueryTextChange; the search action of the field goes to onQueryTextSubmit.
 */
open class CustomSearchSupportFragment : Fragment() {
    interface SearchResultProvider {
        fun getResultsAdapter(): ObjectAdapter
        fun onQueryTextChange(newQuery: String?): Boolean
        fun onQueryTextSubmit(query: String?): Boolean
    }

    private var provider: SearchResultProvider? = null
    private var itemClickedListener: OnItemViewClickedListener? = null
    private var badge: Drawable? = null
    private var badgeView: ImageView? = null
    /**
     * Buffer handed to the keyboard together with the query field; this class never reads it
     * itself.
     */
    private val queryText = StringBuilder()
    /**
     * Created anew in each onViewCreated; the setters test isInitialized, so a call before the
     * first view only stores the value.
     */
    private lateinit var rowsFragment: RowsSupportFragment
    /**
     * Generated in onCreateView so that the child transaction in onViewCreated can find the rows
     * container.
     */
    private var rowsContainerId = View.NO_ID

    fun setSearchResultProvider(searchResultProvider: SearchResultProvider) {
        provider = searchResultProvider
        if (::rowsFragment.isInitialized) rowsFragment.adapter = searchResultProvider.getResultsAdapter()
    }

    fun setOnItemViewClickedListener(listener: OnItemViewClickedListener) {
        itemClickedListener = listener
        if (::rowsFragment.isInitialized) rowsFragment.onItemViewClickedListener = listener
    }

    fun setBadgeDrawable(drawable: Drawable?) {
        badge = drawable
        badgeView?.setImageDrawable(drawable)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val bar = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        val queryView = EditText(context).apply {
            setSingleLine()
            setTextColor(Color.WHITE)
            textSize = 18f
            gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            // Keeps the system soft keyboard from opening on focus; text comes in through the
            // Keyboard view below.
            showSoftInputOnFocus = false
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    provider?.onQueryTextChange(s?.toString())
                }
            })
            // Returns the provider's answer, or false with no provider, which leaves the action
            // unhandled.
            setOnEditorActionListener { v, _, _ -> provider?.onQueryTextSubmit(v.text?.toString()) ?: false }
        }
        // Width 0 with weight 1 lets the field take whatever width the badge's 48 dp and margins
        // leave.
        bar.addView(queryView, LinearLayout.LayoutParams(0, LayoutHelper.WRAP_CONTENT, 1f))
        badgeView = ImageView(context).apply { setImageDrawable(badge) }
        bar.addView(badgeView, LayoutHelper.createLinear(48, 48, Gravity.CENTER_VERTICAL, 8, 0, 8, 0))
        root.addView(bar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56, Gravity.TOP, 16, 8, 16, 0))
        val keyboard = Keyboard(context, Keyboard.KeyBoardType.Text)
        keyboard.setEditTextKeyboardListener(queryView, queryText)
        root.addView(keyboard, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
        val rowsContainer = FrameLayout(context).apply { id = View.generateViewId() }
        // Height 0 with weight 1 gives the rows all the height left under the bar and the
        // keyboard.
        root.addView(rowsContainer, LinearLayout.LayoutParams(LayoutHelper.MATCH_PARENT, 0, 1f))
        rowsContainerId = rowsContainer.id
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rowsFragment = RowsSupportFragment()
        provider?.let { rowsFragment.adapter = it.getResultsAdapter() }
        itemClickedListener?.let { rowsFragment.onItemViewClickedListener = it }
        // commitNow runs the transaction synchronously, so the results fragment is in place when
        // this method returns.
        childFragmentManager.beginTransaction().replace(rowsContainerId, rowsFragment).commitNow()
    }

    override fun onDestroyView() {
        // Cleared so that setBadgeDrawable, while no view exists, only stores the drawable for the
        // next onCreateView.
        badgeView = null
        super.onDestroyView()
    }
}
