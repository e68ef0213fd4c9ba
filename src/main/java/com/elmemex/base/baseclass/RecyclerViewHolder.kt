package com.elmemex.base.baseclass

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.galvania.tecordtotext.adapter.BaseViewHolder

/**
 * The list holder of the app's adapters; delegates to the app's BaseViewHolder. getView exists
 * in a plain form (returns View) and a typed form, so getView(id), getView(id) as T and
 * getView<T>(id) all compile.
 */
class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val holder = BaseViewHolder(itemView)

    fun getView(@IdRes viewId: Int): View = holder.getView<View>(viewId)

    /**
     * Both overloads take the same argument and would clash on the JVM, so the typed one gets
     * another JVM name.
     */
    @JvmName("getTypedView")
    fun <V : View> getView(@IdRes viewId: Int): V = holder.getView(viewId)

    fun setText(@IdRes viewId: Int, text: String) = holder.setText(viewId, text)

    fun setImage(@IdRes viewId: Int, @DrawableRes resId: Int) = holder.setImage(viewId, resId)

    /** A null or empty path leaves the image as it is. */
    fun setImage(@IdRes viewId: Int, photoPath: String?) = holder.setImage(viewId, photoPath)
}
