package com.example.vod.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.widget.ImageView
import app.rbmain.tv.R
import com.example.vod.ApplicationLoader
import com.example.vod.common.utils.LocaleController
import com.example.vod.controller.MainClickHandler
import com.example.vod.vod.UserConfig
import com.example.vod.vod.domain.model.LinkObject

object AlertCreator {
    /**
     * Shows why the media can't be watched: the text, the url as a QR code to scan, and for a link
     * an OK that opens it. onClose runs when the dialog goes away.
     */
    @JvmStatic
    @JvmOverloads
    fun showNotAccessDialog(activity: Activity?, text: String?, url: String?, link: LinkObject?, onClose: (() -> Unit)? = null): Dialog {
        // With no activity given, the dialog is built on ApplicationLoader.applicationActivity.
        val context = activity ?: ApplicationLoader.applicationActivity
        val builder = AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_MinWidth).setMessage(text)
            .setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
        // The QR view is shown only when a url is given.
        if (url != null) builder.setView(ImageView(context).apply { setImageBitmap(QRCodeHelper.encodeAsBitmap(url, 200)) })
        // Without a link only Cancel is shown; OK opens the link for the selected account.
        if (link != null) builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ ->
            MainClickHandler.getInstance(UserConfig.selectedAccount).onLinkClick(link)
        }
        // Cancel, OK and back all dismiss, so onClose runs whichever way the dialog closes.
        return builder.setOnDismissListener { onClose?.invoke() }.show()
    }
}
