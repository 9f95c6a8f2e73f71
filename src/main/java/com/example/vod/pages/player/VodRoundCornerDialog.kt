/*
 * Shows a fixed, non-cancelable two-button prompt with a message and a progress bar, built from
 * one layout whose views are looked up once at construction. Callers set the texts with setData
 * and the button actions with setOnPositiveBtnClick and setOnDismissBtnClick, and onClick routes
 * each button to its action. The focus listeners added in onCreate move a white rounded highlight
 * to whichever button has focus. showLoading swaps the positive button for the progress bar while
 * work runs.
 */
package com.example.vod.pages.player

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.rbmain.tv.R

/**
 * The passed context is wrapped in the dialog alert theme, so the dialog's styling comes from that
 * theme and not from the caller's.
 */
class VodRoundCornerDialog(context: Context) : Dialog(ContextThemeWrapper(context, R.style.AppTheme_Vod_Alert2)),
    View.OnClickListener {
    var textView: TextView? = null
    var yes: Button? = null
    var no: Button? = null
    var progressBar: ProgressBar? = null
    var yesContainer: FrameLayout? = null
    private var onDismissBtnClick: (() -> Unit)? = null
    private var onPositiveBtnClick: (() -> Unit)? = null
    fun setOnDismissBtnClick(click: () -> Unit) { onDismissBtnClick = click }
    fun setOnPositiveBtnClick(click: () -> Unit) { onPositiveBtnClick = click }


    init {
        setContentView(R.layout.vod_continue_movie_dialog)
        // Back and outside touches cannot close the dialog, and onClick never calls dismiss, so
        // the click callbacks must dismiss it themselves.
        setCancelable(false)
        setCanceledOnTouchOutside(false);

        // A transparent window background keeps the window's default background from painting
        // behind the layout.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        textView = findViewById(R.id.txt_dialog)
        yes = findViewById(R.id.btn_yes)
        progressBar = findViewById(R.id.progressBar)
        yesContainer = findViewById(R.id.btnYesContainer)

        no = findViewById(R.id.btn_no)

        yes?.setOnClickListener(this)
        no?.setOnClickListener(this)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The highlight for yes goes on its container, while no takes it on the button itself.
        // Gaining focus also clears the other button, so only one looks selected.
        yes?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                no?.background = null
                no?.setTextColor(Color.WHITE)

                yesContainer?.background = ContextCompat.getDrawable(context, R.drawable.bg_rounded_white)
                yes?.setTextColor(Color.BLACK)
            } else {
                yesContainer?.background = null
                yes?.setTextColor(Color.WHITE)
            }
        }
        no?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                yesContainer?.background = null
                yes?.setTextColor(Color.WHITE)

                no?.background = ContextCompat.getDrawable(context, R.drawable.bg_rounded_white)
                no?.setTextColor(Color.BLACK)
            } else {
                no?.background = null
                no?.setTextColor(Color.WHITE)
            }
        }
    }

    /**
     * A null argument keeps the text already in that view, so callers can change just one label.
     */
    fun setData(dialogText: String? = null, pos: String? = null, neg: String? = null) {
        dialogText?.let { textView?.text = it }
        pos?.let { yes?.text = it }
        neg?.let { no?.text = it }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Views are matched by id, and a null view matches neither branch.
            yes?.id -> onPositiveBtnClick?.invoke()
            no?.id -> onDismissBtnClick?.invoke()
        }
    }

    fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            progressBar?.visibility = View.VISIBLE
            // INVISIBLE keeps the button's space so the layout does not shift, and disabling it
            // blocks repeat presses while loading.
            yes?.visibility = View.INVISIBLE
            yes?.isEnabled = false
        } else {
            progressBar?.visibility = View.GONE
            yes?.visibility = View.VISIBLE
            yes?.isEnabled = true
        }
    }
}
