/*
 * Callback that receives the playback position chosen by a click on the progress bar.
 */
package com.example.vod.pages.player

interface OnProgressBarClickListener {
    fun onProgressClicked(position: Long)
}
