/*
 * A TextView that runs a 15-second countdown after it attaches to a window. On each frame it
 * updates its label with the remaining seconds and draws a translucent rounded bar that widens
 * from left to right. When the countdown finishes it invokes onPlayNext. Losing focus pauses a
 * running countdown and regaining focus resumes a paused one. Detaching cancels the countdown
 * silently and drops the animator, so a later attach builds a new one.
 */
package com.example.vod.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.provider.Settings
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.TextView

import com.example.vod.utils.AndroidUtilities.dp

class TimerButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    /**
     * A half-transparent black fill, used for the progress bar that onDraw clips to the elapsed
     * fraction.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#99000000")
    }
    private var animator: ValueAnimator? = null
    private val rect = RectF()
    var onPlayNext: (() -> Unit)? = null

    init {
        setWillNotDraw(false)
        this.onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            if (view.hasFocus()) {
                // Resume only applies to a paused animator, and with no animator yet both branches
                // do nothing.
                if (animator?.isPaused == true) {
                    animator?.resume()
                }
            } else {
                animator?.pause()
            }
        }
    }

    fun initTimerAnim() {
        // This guard keeps at most one animator per attach. An animator paused by endAnim is never
        // replaced here.
        if (animator != null) return
        // The system animator duration scale defaults to 1. For example, a scale of 2 gives a set
        // duration of 7500 ms, which the system stretches back to 15000 ms.
        val durationScale =
            Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f)
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // onAnimationEnd fires only at the natural end here, because detaching removes
                    // the listeners before cancelling.
                    onPlayNext?.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            addUpdateListener {
                // Fraction 0.5 gives 7.5, which truncates to 7 and is shown as 8. The last frame
                // shows 1, and a frame at fraction exactly 0 shows 16.
                val remain = ((1 - it.animatedFraction) * 15000 / 1000).toInt()
                val value = remain + 1
                val text = "پخش ($value)"
                setText(NumberUtils.toPersian(text))
                // Redraws so onDraw widens the bar for the new fraction.
                invalidate()
            }
            // Divided by the system scale so the countdown keeps its real-time length
            this.duration = (15000 / durationScale).toLong()
            interpolator = LinearInterpolator()
        }
        animator?.start()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The bar's rectangle is inset 1dp on every side of the measured size and is recomputed on
        // each measure.
        rect.set(dp(1).toFloat(), dp(1).toFloat(), measuredWidth.toFloat() - dp(1), measuredHeight.toFloat() - dp(1))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts half a second after attach rather than immediately, if still attached then.
        postDelayed({ if (isAttachedToWindow) initTimerAnim() }, 500)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The countdown ends with the view, without calling onPlayNext.
        animator?.removeAllListeners()
        // ValueAnimator.cancel() also fires onAnimationEnd, so the listeners have to be gone first
        // or onPlayNext would run.
        animator?.cancel()
        // Clearing the field lets the initTimerAnim guard build a fresh animator on the next
        // attach.
        animator = null
    }

    override fun onDraw(canvas: Canvas?) {
        animator?.let {
            val value = it.animatedValue as Float
            canvas?.save()
            // animatedValue runs linearly from 0 to 1, so on a 300 px wide view at 0.4 the bar is
            // clipped to the left 120 px.
            canvas?.clipRect(0f, 0f, measuredWidth * value, measuredHeight.toFloat())
            canvas?.drawRoundRect(rect, dp(4).toFloat(), dp(4).toFloat(), paint)
            canvas?.restore()
        }
        // The text is drawn after the bar so it stays on top.
        super.onDraw(canvas)
    }

    fun endAnim() {
        // Pauses rather than cancels, so the animator stays non-null. initTimerAnim will not
        // restart it, but a later focus gain resumes it through the focus listener.
        animator?.pause()
        text = ""
    }
}
