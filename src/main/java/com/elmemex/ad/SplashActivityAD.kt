package com.elmemex.ad

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.ad.manager.gromore.GMManager

/**
 * The splash shown when the app comes back from the background (started by ForegroundObserver).
 * GMManager runs with isLoading = true, so this activity finishes after the ad, or at once when
 * the start_page config turns the splash off, and the screen below comes back.
 */
class SplashActivityAD : AppCompatActivity() {
    private var gmManager: GMManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        gmManager = GMManager(this, "start_page", findViewById<FrameLayout>(R.id.splash_container), true, "SplashActivityAD", null)
        gmManager!!.show()
    }

    override fun onDestroy() {
        // This releases the splash ad however the activity ends, including before the ad has
        // shown.
        gmManager?.destroy()
        super.onDestroy()
    }
}
