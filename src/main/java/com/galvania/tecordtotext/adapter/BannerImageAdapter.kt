/*
 * Feeds a list of drawable resource ids into a banner carousel. onCreateHolder builds a full-size
 * ImageView for each page and records the parent's context, and onBindView loads the page's id
 * into that view through Glide. onBindView relies on mContext, which is set only inside
 * onCreateHolder, so a holder must be created before any binding, which is the order RecyclerView
 * follows.
 */
package com.galvania.tecordtotext.adapter

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

class BannerImageAdapter(imageIds: List<Int>) : BannerAdapter<Int,
        BannerImageAdapter.ImageHolder>(imageIds) {
    
    private lateinit var mContext: Context
    
    override fun onBindView(holder: ImageHolder?, data: Int, position: Int, size: Int) {
        Glide.with(mContext)
            .load(data)
            .into(holder!!.imageView)
    }
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        mContext = parent!!.context
        val imageView = ImageView(parent.context)
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            imageView.layoutParams = params
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Rounded corners with radius 20 are applied only on API 21 and above; older
                // devices get square images.
                BannerUtils.setBannerRound(imageView, 20f)
            }
            return ImageHolder(imageView)
    }
    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view as ImageView
    }
}
