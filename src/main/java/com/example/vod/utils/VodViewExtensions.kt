/*
 * Extension helpers: clock-style formatting of millisecond durations, the fragment background
 * color, a search for the last visible item in a RecyclerView layout manager (here aliased as
 * GridLayoutManager), and a network-state check. findLastVisibleItemPosition relies on
 * findOneVisibleChild, which scans children in either direction against the layout's padded
 * visible range.
 */
package com.example.vod.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView.LayoutManager as GridLayoutManager // leanback 1.0.0's GridLayoutManager is package-private
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import app.rbmain.tv.R

import java.util.concurrent.TimeUnit

/**
 * Hours are not wrapped, while minutes and seconds are taken modulo 60. 3725000 gives "01:02:05",
 * 125000 gives "02:05", 45000 gives "00:45", and anything under a second gives "00:00".
 */
fun Long.toReadableTime(): String {

    val hours = TimeUnit.MILLISECONDS.toHours(this)
    val minutes = TimeUnit.MILLISECONDS.toMinutes(this) % 60
    val seconds = TimeUnit.MILLISECONDS.toSeconds(this) % 60

    if (hours > 0) {

        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }
    if (minutes > 0) {
        return String.format("%02d:%02d", minutes, seconds)
    }
    return String.format(
        "00:%02d", seconds
    )
}

@ColorInt
fun Fragment.getBackgroundColor(): Int {
    return ContextCompat.getColor(requireContext(), R.color.backgroundColor)
}

fun GridLayoutManager.findLastVisibleItemPosition(mBaseGridView: RecyclerView): Int {
    // Scans from the last child down to index 0 (the -1 end is exclusive) and accepts any overlap.
    // It returns the last child that is at least partly on screen, and its adapter position comes
    // from the RecyclerView passed in.
    val child = findOneVisibleChild(childCount - 1, -1, false, false)
    return if (child != null) {
        mBaseGridView.getChildAdapterPosition(child)
    } else RecyclerView.NO_POSITION
}

fun GridLayoutManager.findOneVisibleChild(
    fromIndex: Int,
    toIndex: Int,
    completelyVisible: Boolean,
    acceptPartiallyVisible: Boolean
): View? {
    // Visibility is measured along the axis the layout manager scrolls.
    val helper: OrientationHelper = if (canScrollVertically()) {
        OrientationHelper.createVerticalHelper(this)
    } else {
        OrientationHelper.createHorizontalHelper(this)
    }
    val start: Int = helper.startAfterPadding
    val end: Int = helper.endAfterPadding
    // next is +1 or -1 so the loop moves toward toIndex, which is never visited.
    val next = if (toIndex > fromIndex) 1 else -1
    var partiallyVisible: View? = null
    var i: Int = fromIndex
    while (i != toIndex) {
        val child: View? = getChildAt(i)
        val childStart: Int = helper.getDecoratedStart(child)
        val childEnd: Int = helper.getDecoratedEnd(child)
        // The child must overlap the padded range. With start 0 and end 1000, a child spanning
        // 1000 to 1100 does not count.
        if (childStart < end && childEnd > start) {
            return if (completelyVisible) {
                if (childStart >= start && childEnd <= end) {
                    child
                } else if (acceptPartiallyVisible && partiallyVisible == null) {
                    partiallyVisible = child
                    // We found a partially visible child but there might still be a
                    // completely
                    // visible one so we will continue
                    i += next
                    continue
                } else {
                    i += next
                    continue
                }
            } else {
                child
            }
        }
        i += next
    }
    return partiallyVisible
}

fun Context.isConnectedToInternet(): Boolean {
    val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    if (cm != null) {
        // Returns true as soon as any reported network is in the CONNECTED state. It returns false
        // when there is no ConnectivityManager or no network is connected.
        cm.allNetworkInfo.forEach { networkInfo ->
            if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                return true
            }
        }
    }
    return false
}
