package com.galvania.tecordtotext.view

import android.content.Context
import android.util.AttributeSet
import com.galvania.tecordtotext.adapter.BannerImageAdapter
import com.youth.banner.Banner

/**
 * The image banner of activity_vip and fragment_main. A layout cannot give Banner its type
 * arguments, so this subclass fixes them and the synthetic `banner` accepts a BannerImageAdapter.
 */
class ImageBanner(context: Context, attrs: AttributeSet?) : Banner<Int, BannerImageAdapter>(context, attrs)
