/*
 * Base activity that applies ImmersionBar status-bar styling in onCreate, after the layout passed
 * to the constructor has been set.
 */
package com.elmemex.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.gyf.barlibrary.ImmersionBar

abstract class StateActivity(layout: Int) : AppCompatActivity(layout) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(getStatusBarColor()).statusBarDarkFont(isStatusBarDarkFont()).init()
    }
    /**
     * Subclasses override this and isStatusBarDarkFont to restyle the bar.
     */
    protected open fun getStatusBarColor(): Int = android.R.color.transparent
    protected open fun isStatusBarDarkFont() = true
}
