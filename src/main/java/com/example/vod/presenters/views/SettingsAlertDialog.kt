/*
 * Shows a settings dialog with two lists, both run by ItemsAdapter: category headers, and the
 * options of the open category. The listener supplies the option lists once, at construction, and
 * gets back the option the user picks; picking an option closes the dialog. Pressing a header
 * swaps the contents of the option list. Each list marks its last pressed cell as activated. Focus
 * starts on the header list, and the first header is opened when the dialog is created.
 */
package com.example.vod.presenters.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.rbmain.tv.R

import com.example.vod.utils.Theme
import com.example.vod.vod.domain.model.VodQualityEntity
import com.example.vod.vod.domain.model.output.VodAudioDataObject
import com.example.vod.vod.domain.model.output.VodSpeedObject
import com.example.vod.vod.domain.model.output.VodSubtitleDataObject

class SettingsAlertDialog(context: Context, qualityOnly: Boolean, private val listener: OnApplySettingListener) :
    AlertDialog(context, R.style.Theme_AppCompat_Dialog_Alert) {

    /**
     * Built during construction, so the provide methods run before onCreate. A provider that
     * returns null adds no header, so this list holds zero to four entries; with qualityOnly only
     * the quality header can appear.
     */
    private val headers: List<Item> = arrayListOf<Item>().apply {

        if (!qualityOnly) {
            listener.provideQualities()?.let { list ->
                add(Header("کیفیت فیلم", list.map { Data(it.title ?: "", SettingType.Quality, it) }))
            }
            listener.provideSpeeds()?.let { list ->
                add(Header("سرعت پخش", list.map { Data(it.title ?: "", SettingType.Speed, it) }))
            }
            listener.provideSubtitles()?.let { list ->
                add(Header("زیرنویس", list.map { Data(it.title ?: "", SettingType.Subtitle, it) }))
            }
            listener.provideAudios()?.let { list ->
                add(Header("زبان فیلم", list.map { Data(it.title ?: "", SettingType.Audio, it) }))
            }
        } else {
            listener.provideQualities()?.let { list ->
                add(Header("کیفیت فیلم", list.map { Data(it.title ?: "", SettingType.Quality, it) }))
            }
        }
    }
    private lateinit var itemsList: RecyclerView

    /**
     * A Header replaces the option list's contents with its children. A Data item goes to the
     * listener method for its type, and then the dialog closes. The casts hold because each Data
     * in headers is built with a type that matches its payload class.
     */
    private fun handleOnClickItem(item: Item, focus: Boolean = true) {
        if (item is Header) {
            (itemsList.adapter as ItemsAdapter).mList = item.children
        }
        if (item is Data) {
            when (item.type) {
                SettingType.Quality -> listener.onChangeQuality(item.data as VodQualityEntity)
                SettingType.Speed -> listener.onChangeSpeed(item.data as VodSpeedObject)
                SettingType.Subtitle -> listener.onChangeSubtitle(item.data as VodSubtitleDataObject)
                SettingType.Audio -> listener.onChangeAudio(item.data as VodAudioDataObject)
            }
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.layout_settings, null)
        contentView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        contentView.findViewById<View>(R.id.lineView).background =
            Theme.createGradientRectangleDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(0x4D131313, -0x7F000001)
            )
        val headersRecyclerView = contentView.findViewById<RecyclerView>(R.id.headersRecyclerView)
        itemsList = contentView.findViewById<RecyclerView>(R.id.itemsRecyclerView)
        headersRecyclerView.layoutManager = LinearLayoutManager(headersRecyclerView.context)
        headersRecyclerView.adapter = ItemsAdapter().apply {
            mList = headers
        }
        // Posted so that focus is requested once the view has been attached and laid out.
        headersRecyclerView.post {
            headersRecyclerView.requestFocus()
        }

        itemsList.layoutManager = LinearLayoutManager(itemsList.context)
        itemsList.adapter = ItemsAdapter()
        // setView comes before super.onCreate so the content view is already set when the
        // AlertDialog builds its layout.
        setView(contentView)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Opens the first header so the option list is filled before any key press; with no
        // headers the option list stays empty.
        if (headers.size > 0) {
            handleOnClickItem(headers[0], false)
        }
        super.onCreate(savedInstanceState)
    }

    open class Item(val title: String)
    data class Header(val t: String, val children: List<Data>) : Item(t)
    /**
     * type tells handleOnClickItem which of the four model classes data must be cast to.
     */
    data class Data(val t: String, val type: SettingType, val data: Any) : Item(t)
    enum class SettingType {
        Quality, Speed, Subtitle, Audio
    }

    /**
     * Serves both lists; each instance keeps its own firstLoad flag and activated cell, so headers
     * and options track selection separately.
     */
    private inner class ItemsAdapter : RecyclerView.Adapter<ItemsAdapter.ViewHolder>() {
        /**
         * Assigning any list, even the same one, re-arms firstLoad and rebinds every row.
         */
        var mList: List<Item>? = null
            set(value) {
                field = value
                firstLoad = true
                notifyDataSetChanged()
            }
        /**
         * While true, the next bound option that is selected takes focus, or the next bound header
         * is opened; either action clears the flag.
         */
        var firstLoad = true
        var lastSelected: View? = null
        /**
         * Reacts only to the release of center or enter. It moves the activated state from the
         * previously pressed cell to this one, then forwards the cell's item. It returns false,
         * leaving the key unhandled, when the view is not a SettingItemCell holding an item.
         */
        val onKeyListener = View.OnKeyListener { v, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event?.action == KeyEvent.ACTION_UP) {
                lastSelected?.isActivated = false
                v?.isActivated = true
                lastSelected = v
                (v as? SettingItemCell)?.item?.let {
                    handleOnClickItem(it)
                    true
                } ?: false
            } else {
                false
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val cell = SettingItemCell(parent.context)
            cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A click on an unfocused cell only moves focus to it; a second click on the focused
            // cell is replayed as a center key release and applies the item.
            cell.setOnClickListener {
                if (cell.hasFocus()) {
                    onKeyListener.onKey(cell, KeyEvent.KEYCODE_ENTER, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
                } else {
                    cell.requestFocus()
                }
            }
            cell.setOnKeyListener(onKeyListener)
            return ViewHolder(cell)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val list = mList ?: return
            val cell = holder.itemView as SettingItemCell
            val item = list[position]
            cell.item = list[position]
            if (item is Data) {
                // An option is shown activated only when its model reports is_selected as true;
                // false or null sets it inactive, which also resets recycled cells.
                if (item.data is VodQualityEntity && item.data.is_selected == true
                    || item.data is VodSpeedObject && item.data.is_selected == true
                    || item.data is VodSubtitleDataObject && item.data.is_selected == true
                    || item.data is VodAudioDataObject && item.data.is_selected == true
                ) {
                    cell.isActivated = true
                } else {
                    cell.isActivated = false
                }

                // Example: a speed header loads four options and the third is selected, so binding
                // the third row focuses it and clears firstLoad, and later binds do not take
                // focus.
                if (firstLoad && cell.isActivated) {
                    holder.itemView.requestFocus()
                    firstLoad = false
                }
            }
            // This repeats the load that onCreate already did for headers[0], and also marks that
            // header cell activated and stores it as lastSelected.
            if (item is Header) {
                if (firstLoad) {
                    onKeyListener.onKey(holder.itemView, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
                    firstLoad = false
                }
            }
        }

        override fun getItemCount(): Int = mList?.size ?: 0
    }


    /**
     * Supplies the option lists when the dialog is constructed and receives the single option the
     * user picks; a null list leaves that category out.
     */
    interface OnApplySettingListener {
        fun provideQualities(): List<VodQualityEntity>?
        fun provideSubtitles(): List<VodSubtitleDataObject>?
        fun provideSpeeds(): List<VodSpeedObject>?
        fun provideAudios(): List<VodAudioDataObject>?

        fun onChangeQuality(qualityEntity: VodQualityEntity)

        fun onChangeSpeed(speed: VodSpeedObject)

        fun onChangeSubtitle(subtitle: VodSubtitleDataObject)
        fun onChangeAudio(audio: VodAudioDataObject)
    }
}
