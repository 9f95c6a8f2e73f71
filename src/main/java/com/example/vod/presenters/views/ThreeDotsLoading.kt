/*
 * Draws a row of three small filled dots in the primary color that bounce upward in turn as a
 * loading indicator. Each dot has its own repeating translationY animator, staggered by start
 * delay and built once in init. The animators start when the view is attached to a window and are
 * cancelled when it is detached. The height is fixed so the bounce fits above the dots.
 */
package com.example.vod.presenters.views

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import app.rbmain.tv.R

import com.example.vod.utils.AndroidUtilities
import com.example.vod.utils.LayoutHelper

class ThreeDotsLoading @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val dot1: CircleView
    private val dot2: CircleView
    private val dot3: CircleView

    private val circleColors = ContextCompat.getColor(context, R.color.colorPrimary)
    private val circleSize = 6 // in dp

    private val moveRadius = AndroidUtilities.dp(2) // animation movement amount in px

    private val animators = mutableListOf<ObjectAnimator>()

    init {
        // Lets the dots move upward past their own bounds without being cut off.
        clipChildren = false
        orientation = HORIZONTAL
        dot1 = CircleView(context).also {
            addView(it, LayoutHelper.createLinear(circleSize, circleSize, Gravity.BOTTOM, 1, 0, 1, 0))
        }
        dot2 = CircleView(context).also {
            addView(it, LayoutHelper.createLinear(circleSize, circleSize, Gravity.BOTTOM, 1, 0, 1, 0))
        }
        dot3 = CircleView(context).also {
            addView(it, LayoutHelper.createLinear(circleSize, circleSize, Gravity.BOTTOM, 1, 0, 1, 0))
        }


        // The animators are only built here; they start in onAttachedToWindow.
        initAnimations()
    }

    /**
     * Forces the height to exactly the dot size plus moveRadius, whatever the parent asks. The
     * dots are bottom-aligned, so they have room above them for their upward travel. The width
     * spec passes through unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(
                AndroidUtilities.dp(circleSize) + moveRadius,
                MeasureSpec.EXACTLY
            )
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimations()
    }

    fun startAnimations() {
        animators.forEach { it.start() }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimations()
    }

    /**
     * Each animator lifts its dot by moveRadius and lowers it again over 800 ms, repeating
     * forever. The 0, 200 and 400 ms start delays apply only before the first cycle. Because the
     * durations are equal, the dots stay 200 ms apart on every later cycle, which forms a wave.
     */
    private fun initAnimations() {
        val duration = 800L

        val anim1 = ObjectAnimator.ofFloat(dot1, "translationY", 0f, -moveRadius.toFloat(), 0f).apply {
            this.duration = duration
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            startDelay = 0
        }

        val anim2 = ObjectAnimator.ofFloat(dot2, "translationY", 0f, -moveRadius.toFloat(), 0f).apply {
            this.duration = duration
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            startDelay = 200
        }

        val anim3 = ObjectAnimator.ofFloat(dot3, "translationY", 0f, -moveRadius.toFloat(), 0f).apply {
            this.duration = duration
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            startDelay = 400
        }

        animators.addAll(listOf(anim1, anim2, anim3))
    }

    private fun stopAnimations() {
        animators.forEach { it.cancel() }
    }

    /**
     * Inner so that its paint can read the outer view's circleColors.
     */
    inner class CircleView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : View(context, attrs, defStyleAttr) {

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = circleColors
            style = Paint.Style.FILL
        }

        /**
         * The circle is centred at half the width on both axes with a radius of half the width, so
         * it fills a square cell of circleSize from edge to edge.
         */
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val radius = width.coerceAtMost(width) / 2f
            canvas.drawCircle(width / 2f, width / 2f, radius, paint)
        }
    }
}
