package com.elmemex.base.baseclass

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.gyf.barlibrary.ImmersionBar

/**
 * Sets the layout from getLayoutId(), prepares mContext, view (the layout's root), mImmersionBar
 * (subclasses call init() on it) and loadingDialog, then calls initView(). It registers no
 * EventBus subscriber and reports no analytics; subclasses do that themselves.
 */
abstract class BaseActivity : AppCompatActivity() {
    lateinit var mContext: Context
    lateinit var view: ViewGroup
    lateinit var mImmersionBar: ImmersionBar
    lateinit var loadingDialog: LoadingDialog

    abstract fun getLayoutId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // The layout is set before the lookups below, so findViewById sees the inflated views.
        setContentView(getLayoutId())
        val content = findViewById<ViewGroup>(android.R.id.content)!!
        // view is the layout's root when that root is a ViewGroup; otherwise it is the content
        // frame itself.
        view = content.getChildAt(0) as? ViewGroup ?: content
        mImmersionBar = ImmersionBar.with(this)
        loadingDialog = LoadingDialog(this)
        // initView runs last, so subclasses can use all four fields there.
        initView()
    }

    override fun onDestroy() {
        // The checks cover an onCreate that failed before these fields were set. A dialog still
        // showing at destruction would leak its window.
        if (::loadingDialog.isInitialized) dismissLoading()
        if (::mImmersionBar.isInitialized) mImmersionBar.destroy()
        super.onDestroy()
    }

    fun dismissLoading() {
        if (loadingDialog.isShowing) loadingDialog.dismiss()
    }

    fun visible(vararg views: View) {
        views.forEach { it.visibility = View.VISIBLE }
    }

    fun gone(vararg views: View) {
        views.forEach { it.visibility = View.GONE }
    }

    fun invisible(vararg views: View) {
        views.forEach { it.visibility = View.INVISIBLE }
    }

    fun View.visible() {
        visibility = View.VISIBLE
    }

    fun View.gone() {
        visibility = View.GONE
    }
}
