/*
 * Generic RecyclerView holder that looks up child views of its item by id on each call and fills
 * them with text or images, loading every image through Glide with the item view's context.
 */
package com.galvania.tecordtotext.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The context is resolved on first image load and then reused, since the item view is fixed
     * for the holder's life.
     */
    private val context by lazy { itemView.context }
    /**
     * Calls findViewById on every use with no caching; the caller picks V, and a mismatched type
     * surfaces as a ClassCastException where the result is used as V.
     */
    fun <V : View> getView(@IdRes viewId: Int): V {
        return itemView.findViewById<V>(viewId)
    }

    // text is a string resource id
    fun setText(@IdRes viewId: Int, text: Int) {
        val textView = getView<TextView>(viewId)
        textView.setText(text)
    }

    fun setText(@IdRes viewId: Int, text: String) {
        val textView = getView<TextView>(viewId)
        textView.text = text
    }

    fun setImage(@IdRes viewId: Int, @DrawableRes resId: Int) {
        val imageView = getView<ImageView>(viewId)
        Glide.with(context).load(resId).into(imageView)
    }

    fun setImage(@IdRes viewId: Int, drawable: Drawable) {
        val imageView = getView<ImageView>(viewId)
        Glide.with(context).load(drawable).into(imageView)
    }

    fun setImage(@IdRes viewId: Int, bitmap: Bitmap) {
        val imageView = getView<ImageView>(viewId)
        Glide.with(context).load(bitmap).into(imageView)
    }

    /**
     * A null or empty path returns early, leaving whatever image the view already shows, which may
     * belong to a recycled row.
     */
    fun setImage(@IdRes viewId: Int, photoPath: String?) {
        if (photoPath.isNullOrEmpty()) return
        val imageView = getView<ImageView>(viewId)
        Glide.with(context).load(photoPath).into(imageView)
    }
}
