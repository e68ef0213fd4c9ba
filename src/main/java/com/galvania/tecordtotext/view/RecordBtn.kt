/*
 * Draws a round record button: a white disc with a centered bitmap, inside three concentric pink
 * rings whose opacities pulse out of phase. start() builds three infinite 3000 ms linear animators
 * that write roundAlpha1..3 and invalidate the view. onDraw copies those alphas into the three
 * stroke paints on every frame. The animators are kept in anims so that detaching cancels them and
 * reattaching starts them again.
 */
package com.galvania.tecordtotext.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.elmemex.base.util.DensityUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.utils.OtherUtils

class RecordBtn @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {
    /**
     * Alpha (0..255) of the outer ring; roundAlpha2 and roundAlpha3 hold the middle and inner
     * ring, and each starting value matches the first keyframe of its animator.
     */
    private var roundAlpha1 = 0
    private val roundPaint = Paint()
    private val roundPaint1 = Paint()
    private val roundPaint2 = Paint()
    private val roundPaint3 = Paint()
    private var roundAlpha2 = 128
    private var roundAlpha3 = 255
    /**
     * Duration in ms of one full pulse cycle, shared by all three animators.
     */
    private var time = 3000L

    private val imageRect = Rect()
    private val roundWidth = DensityUtil.dipTopx(1.5f)
    private val roundColor = Color.parseColor("#F56491")

    var bit: Bitmap? = null

    /**
     * The ring animators from start(), cancelled while the view is detached and started again when
     * it is attached.
     */
    private val anims = mutableListOf<ValueAnimator>()

    init {
        roundPaint.apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        roundPaint1.apply {
            style = Paint.Style.STROKE
            strokeWidth = roundWidth
            isAntiAlias = true
        }

        roundPaint2.apply {
            style = Paint.Style.STROKE
            strokeWidth = roundWidth
            isAntiAlias = true
        }

        roundPaint3.apply {
            style = Paint.Style.STROKE
            strokeWidth = roundWidth
            isAntiAlias = true
        }

        // Loaded once and drawn at its own pixel size, centered in the view.
        bit = OtherUtils.getBitmap(context, R.drawable.ic_befor)

        // Animators start during construction, before the view is attached; onAttachedToWindow
        // skips them because they already report isStarted.
        start()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        imageRect.apply {
            left = (width * 0.25).toInt()
            right = (width * 0.75).toInt()
            top = (height * 0.25).toInt()
            bottom = (height * 0.75).toInt()
        }
        // Only the alpha changes per frame, while the RGB stays 245, 100, 145.
        roundPaint1.setARGB(roundAlpha1, 245, 100, 145)
        roundPaint2.setARGB(roundAlpha2, 245, 100, 145)
        roundPaint3.setARGB(roundAlpha3, 245, 100, 145)
        // Radii are fractions of half the width: 0.8 for the white disc and inner ring, 0.87 for
        // the middle and 0.95 for the outer ring. The disc is drawn first so the rings stroke over
        // its edge, and a non-square view still sizes every circle by width.
        canvas?.drawCircle(width/2f, height/2f, width*0.8f / 2, roundPaint)
        canvas?.drawCircle(width/2f, height/2f, width*0.95f / 2, roundPaint1)
        canvas?.drawCircle(width/2f, height/2f, width*0.87f / 2, roundPaint2)
        canvas?.drawCircle(width/2f, height/2f, width*0.8f / 2, roundPaint3)
        try {
            // A null bit makes the !! throw, and the catch then skips only the bitmap, after the
            // circles are already drawn.
            canvas?.drawBitmap(bit!!, (width - bit!!.width)/2f, (height - bit!!.height)/2f, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun start() {
        // The keyframes set the phase. At 1500 ms the outer ring (anim) is at 255 and the inner
        // ring (anim2) is at 0. The middle ring (anim1, three 1000 ms segments) is halfway from
        // 255 to 0, about 127.
        val anim = ValueAnimator.ofInt(0, 255, 0)
        val anim1 = ValueAnimator.ofInt(128, 255, 0, 128)
        val anim2 = ValueAnimator.ofInt(255, 0, 255)
        anim.apply {
            duration = time
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                roundAlpha1 = it.animatedValue as Int
                invalidate()
            }
        }

        anim1.apply {
            duration = time
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                roundAlpha2 = it.animatedValue as Int
                invalidate()
            }
        }
        anim2.apply {
            duration = time
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                roundAlpha3 = it.animatedValue as Int
                invalidate()
            }
        }
        // Kept so that attach and detach act on these exact animators; each call to start() adds
        // three more.
        anims.addAll(listOf(anim, anim1, anim2))
        anim.start()
        anim1.start()
        anim2.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A view attached again after a detach pulses again.
        anims.forEach { if (!it.isStarted) it.start() }
    }

    override fun onDetachedFromWindow() {
        // Infinite animators would otherwise run on, holding the view and its context.
        anims.forEach { it.cancel() }
        super.onDetachedFromWindow()
    }
}
