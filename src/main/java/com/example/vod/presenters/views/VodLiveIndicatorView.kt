/*
 * An infinite one-second animator from 0 to 1 invalidates the view on each frame, and onDraw reads
 * its fraction to size and fade the ring.
 */
package com.example.vod.presenters.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.core.content.ContextCompat
import app.rbmain.tv.R

/**
 * The "live" dot: a red dot with a ring that grows and fades out once a second while the view is
 * attached.
 */
class VodLiveIndicatorView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.redPrimary) }
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener { invalidate() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = minOf(width, height) / 2f
        val fraction = animator.animatedValue as Float
        // At fraction 0 the ring has alpha 120 and 0.4 of the radius, matching the dot; at 0.5 it
        // has alpha 60 and 0.7; at 1 it is invisible at the full radius.
        paint.alpha = ((1 - fraction) * 120).toInt()
        canvas.drawCircle(width / 2f, height / 2f, radius * (0.4f + 0.6f * fraction), paint)
        // The paint is shared, so alpha goes back to 255 for the solid dot drawn over the ring.
        paint.alpha = 255
        canvas.drawCircle(width / 2f, height / 2f, radius * 0.4f, paint)
    }
}
