/*
 * Draws a rounded dark button with a text label and a skip icon, and traces a thin border around
 * it that grows over a countdown. Assigning timer starts a 0-to-1 animator lasting that many
 * milliseconds. While it runs, the button is dimmed, disabled and redrawn each frame. When it ends
 * or is cancelled, the button is re-enabled, made opaque and given focus. onMeasure rebuilds the
 * full rounded outline, and onDraw strokes the leading fraction of it that matches the animator's
 * value, so a measure pass must happen before any border shows.
 */
package ir.jallavan.vod.ui.customViews

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.rbmain.tv.R

import com.example.vod.utils.AndroidUtilities
import com.example.vod.utils.LayoutHelper
import com.example.vod.utils.Theme
import com.example.vod.utils.ViewHelper
import com.example.vod.vod.domain.model.VodPlaySkipObject

class VodSkipAdButton(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    val currentObject get() = playSkipObject

    private var playSkipObject: VodPlaySkipObject? = null
    private var progressAnimation: ValueAnimator? = null
    private val strokePath = Path()
    private val strokePaint: Paint
    var textView: TextView
    private var iconImageView: ImageView
    private var redBorder = false

    /**
     * Countdown length in milliseconds. Each assignment builds and starts a new animator, and
     * onDraw draws a border only while this is above zero.
     */
    var timer: Long = 0
        set(value) {
            field = value
            progressAnimation = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = value
                addUpdateListener {
                    // This runs every frame, so the button stays dimmed and unclickable for the
                    // whole countdown, and invalidate makes onDraw extend the border to the new
                    // fraction.
                    alpha = .5f
                    isEnabled = false
                    invalidate()
                }
            }
            progressAnimation?.apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        alpha = 1f
                        isEnabled = true
                        requestFocus()
                    }

                    // Cancellation restores the same ready state as a normal end, so a stopped
                    // countdown does not leave the button disabled.
                    override fun onAnimationCancel(animation: Animator) {
                        alpha = 1f
                        isEnabled = true
                        requestFocus()
                    }

                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }?.start()
        }

    init {
        strokePaint = Paint().apply {
            color = Color.WHITE
            strokeWidth = STROKE_WIDTH
            style = Paint.Style.STROKE
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }
        // Uses the same corner radius as the stroke path, so the traced border follows the edge of
        // the background.
        background = Theme.createRoundRectDrawable(
            CORNER_RADIUS.toInt(),
            Color.parseColor("#212121")
        )
        textView = ViewHelper.createTextView(context, 16, Color.WHITE, false).apply {
            text = "رد آگهی"
            typeface = AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf")
            setPadding(
                AndroidUtilities.dp(4f),
                AndroidUtilities.dp(4f),
                AndroidUtilities.dp(4f),
                AndroidUtilities.dp(4f)
            )
        }
        // The 32dp right margin leaves room for the 24dp-wide icon and its 4dp right margin at the
        // same edge.
        addView(
            textView,
            LayoutHelper.createFrame(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT,
                4f,
                4f,
                32f,
                4f
            )
        )
        iconImageView = ImageView(context).apply {
            setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_skip))
        }
        addView(
            iconImageView,
            LayoutHelper.createFrame(
                24,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL or Gravity.RIGHT,
                0f,
                2f,
                4f,
                2f
            )
        )
        // The border turns red only when focus arrives while the button is enabled. Focus gained
        // during the countdown keeps the white border until focus changes again.
        onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            redBorder = hasFocus && isEnabled
        }
    }

    /**
     * Grows the measured size by one stroke width per side, then rebuilds the outline inset by
     * half a stroke so the whole line width stays inside the view. The reset is needed because
     * roundRectPath appends to the path.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        setMeasuredDimension(
            (measuredWidth + STROKE_WIDTH * 2).toInt(),
            (measuredHeight + STROKE_WIDTH * 2).toInt()
        )
        strokePath.reset()
        roundRectPath(
            strokePath,
            STROKE_WIDTH / 2,
            STROKE_WIDTH / 2,
            measuredWidth.toFloat() - STROKE_WIDTH / 2,
            measuredHeight.toFloat() - STROKE_WIDTH / 2,
            CORNER_RADIUS,
            CORNER_RADIUS
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // When timer is zero no border is drawn. After the animator finishes, its value stays at
        // 1, so the whole outline remains visible.
        if (timer > 0) {
            val animation = progressAnimation
            if (animation != null) {
                val animatedValue = animation.animatedValue
                drawPartialRoundRect(canvas, (animatedValue as? Float) ?: 0f)
            }
        }
    }

    /**
     * Strokes the outline from its start up to fraction of its length. For example, 0.5 draws
     * clockwise from just right of the top-left corner halfway around.
     */
    fun drawPartialRoundRect(canvas: Canvas, fraction: Float) {
        val partialPath = getSubPath(strokePath, 0f, fraction)
        strokePaint.color = if (redBorder) {
            ContextCompat.getColor(context, R.color.redPrimary)
        } else {
            Color.WHITE
        }
        canvas.drawPath(partialPath, strokePaint)
    }

    private val subPath = Path()
    /**
     * Returns the shared subPath, which the next call resets. Fractions scale the measured length,
     * so 0 to 0.25 of a 400px outline gives its first 100px.
     */
    fun getSubPath(path: Path, startFraction: Float, endFraction: Float): Path {
        subPath.reset()
        val pathMeasure = PathMeasure(path, false)
        pathMeasure.getSegment(
            startFraction * pathMeasure.length,
            endFraction * pathMeasure.length,
            subPath,
            true
        )
        return subPath
    }

    /**
     * Here width and height act as the right and bottom coordinates, not sizes. With x 1, width 99
     * and rx 16, the straight top edge is 99 - 1 - 32 = 66px. The path runs clockwise, one edge
     * and one quadratic corner at a time.
     */
    fun roundRectPath(
        path: Path,
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        rx: Float,
        ry: Float
    ): Path {
        val widthMinusCorners = width - x - (2 * rx)
        val heightMinusCorners = height - y - (2 * ry)

        path.moveTo(x + rx, y)
        path.rLineTo(widthMinusCorners, 0f)
        path.rQuadTo(rx, 0f, rx, ry)
        path.rLineTo(0f, heightMinusCorners)
        path.rQuadTo(0f, ry, -rx, ry)
        path.rLineTo(-widthMinusCorners, 0f)
        path.rQuadTo(-rx, 0f, -rx, -ry)
        path.rLineTo(0f, -heightMinusCorners)
        path.rQuadTo(0f, -ry, rx, -ry)
        path.close()
        return path
    }

    companion object {
        /**
         * Converted from dp to pixels once, when the companion object is first loaded.
         */
        private val CORNER_RADIUS = AndroidUtilities.dp(8f).toFloat()
        private val STROKE_WIDTH = AndroidUtilities.dp(1f).toFloat()
    }
}
