package com.galvania.tecordtotext.utils

import android.view.View
import android.view.ViewGroup

object ViewUtil {
    /**
     * Sets the view's margins in px; a view whose layout params carry no margins is left alone.
     */
    fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.setMargins(left, top, right, bottom)
        // Changing the params in place does not by itself trigger a new layout.
        view.requestLayout()
    }
}
