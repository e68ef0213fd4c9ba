/*
 * Fragment setup runs in onViewCreated, not in onCreateView, so mActivity and loadingDialog can be
 * used from initView onward. A new LoadingDialog is made each time the view is recreated, and
 * onDestroyView closes it if it is still showing.
 */
package com.elmemex.base.baseclass

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates getLayoutId(); once the view exists it sets mActivity and loadingDialog and calls
 * initView(), whose body subclasses extend through super.initView().
 */
abstract class BaseFragment : Fragment() {
    lateinit var mActivity: Activity
    lateinit var loadingDialog: LoadingDialog

    abstract fun getLayoutId(): Int

    open fun initView() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireActivity throws IllegalStateException when the fragment is not attached.
        mActivity = requireActivity()
        loadingDialog = LoadingDialog(mActivity)
        initView()
    }

    override fun onDestroyView() {
        // The isInitialized check avoids UninitializedPropertyAccessException when onViewCreated
        // never ran.
        if (::loadingDialog.isInitialized && loadingDialog.isShowing) loadingDialog.dismiss()
        super.onDestroyView()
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
}
