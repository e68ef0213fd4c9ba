/*
 * Shows a set of dot images that reshuffles every 300 ms: all dots turn gray, then a random set of
 * them lights up red or green. The constructor inflates the layout, and onFinishInflate collects
 * the twenty ImageViews. onFinishInflate also builds the Runnable, which reposts itself through
 * mHandler. start() and stop() only post or remove that Runnable, so they need onFinishInflate to
 * have set it first.
 */
package com.galvania.tecordtotext.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galvania.tecordtotext.R

class RoundAnimationView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    /**
     * Dots in layout order; each tick picks its lit dots from these.
     */
    private var imgList = mutableListOf<ImageView>()
    private var runnable: Runnable? = null

    /**
     * Dots lit per tick; the first rightCount of them are red and the rest are green.
     */
    private val lightCount = 10
    private val minRightCount = 3
    private val maxRightCount = 8

    init {
        LayoutInflater.from(context).inflate(R.layout.view_round_animation, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        imgList.apply {
            add(findViewById<ImageView>(R.id.img1))
            add(findViewById<ImageView>(R.id.img2))
            add(findViewById<ImageView>(R.id.img3))
            add(findViewById<ImageView>(R.id.img4))
            add(findViewById<ImageView>(R.id.img5))
            add(findViewById<ImageView>(R.id.img6))
            add(findViewById<ImageView>(R.id.img7))
            add(findViewById<ImageView>(R.id.img8))
            add(findViewById<ImageView>(R.id.img9))
            add(findViewById<ImageView>(R.id.img10))
            add(findViewById<ImageView>(R.id.img11))
            add(findViewById<ImageView>(R.id.img12))
            add(findViewById<ImageView>(R.id.img13))
            add(findViewById<ImageView>(R.id.img14))
            add(findViewById<ImageView>(R.id.img15))
            add(findViewById<ImageView>(R.id.img16))
            add(findViewById<ImageView>(R.id.img17))
            add(findViewById<ImageView>(R.id.img18))
            add(findViewById<ImageView>(R.id.img19))
            add(findViewById<ImageView>(R.id.img20))
        }

        runnable = object : Runnable {
            override fun run() {
                // Inclusive range 3..8, so a rightCount of 5, for example, gives 5 red, 5 green
                // and 10 gray dots.
                val rightCount = (minRightCount..maxRightCount).random()
                val grayList = mutableListOf<ImageView>()
                // Every dot is reset to gray first, so nothing lit on the previous tick stays lit.
                imgList.forEach {
                    it.setImageResource(R.drawable.shape_dot_hui)
                    grayList.add(it)
                }
                for (i in 0 until lightCount) {
                    // Returning here also skips the repost at the end of run(), which ends the
                    // cycle.
                    if (grayList.size == 0) return
                    // Picking from grayList and removing the pick afterwards keeps the lit dots
                    // distinct.
                    val view = grayList[(0 until grayList.size).random()]
                    when {
                        (i + 1) <= rightCount -> {//正确
                            // Small or big is a coin flip for each dot, independent of its color.
                            if ((0..1).random() == 0) {
                                view.setImageResource(R.drawable.shape_dot_red_small)
                            } else {
                                view.setImageResource(R.drawable.shape_dot_red_big)
                            }
                        }
                        else -> {
                            if ((0..1).random() == 0) {
                                view.setImageResource(R.drawable.shape_dot_green_small)
                            } else {
                                view.setImageResource(R.drawable.shape_dot_green_big)
                            }
                        }
                    }
                    grayList.remove(view)
                }
                // The self-repost keeps the cycle going until stop() removes it.
                mHandler.postDelayed(this, 300)
            }
        }

    }

    /**
     * The callback returns false, so plain messages fall through, and only posted Runnables are
     * used. Created without a Looper argument, the handler is bound to the Looper of the thread
     * that constructs the view.
     */
    private val mHandler = Handler {
        false
    }

    fun start() {
        // Removing first means repeated start() calls never queue a second cycle.
        mHandler.removeCallbacks(runnable!!)
        mHandler.postDelayed(runnable!!, 300)
    }

    fun stop() {
        mHandler.removeCallbacks(runnable!!)
    }
}
