/*
 * Lists files in a RecyclerView through ImportAdapter and relays the adapter's events (data source
 * with path, pause, start, path click) to the host's Callback. The list and callback arrive only
 * through the secondary constructor. A copy built with the no-arg constructor has no callback and
 * removes itself in onCreate. initView creates the adapter and gives it the constructor list, and
 * setData later replaces the shown list through that same adapter. Becoming the visible page
 * redraws the adapter.
 */
package com.galvania.tecordtotext.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elmemex.base.baseclass.BaseFragment
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.adapter.ImportAdapter
import com.galvania.tecordtotext.db.FileBean

class ImportFragment(): BaseFragment(), ImportAdapter.FilePathCallback {
    var list: MutableList<FileBean> = mutableListOf()
    /**
     * Reading this before it is set throws UninitializedPropertyAccessException, so every relay
     * below depends on the secondary constructor having run.
     */
    lateinit var callback: Callback
    var adapter: ImportAdapter? = null

    constructor(list: MutableList<FileBean>, callback: Callback) : this() {
        this.list = list
        this.callback = callback
    }

    /**
     * A copy the system re-creates after a rotation or process death has no list or callback, so
     * it removes itself; the host adds its own pages again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!::callback.isInitialized) parentFragmentManager.beginTransaction().remove(this).commit()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_import
    }

    override fun initView() {
        super.initView()
        // The cast throws ClassCastException if the fragment's context is not an Activity.
        adapter = ImportAdapter(requireContext() as Activity,this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter?.setData(list)
    }
    /**
     * Before initView the adapter is null and the call does nothing. The list field is also left
     * unchanged, so initView would still show the constructor list.
     */
    fun setData(list: MutableList<FileBean>){
        adapter?.setData(list)
    }

    override fun noData(show: Boolean) {
        // INVISIBLE hides the empty-state view but keeps its space in the layout.
        requireView().findViewById<LinearLayout>(R.id.noData).visibility =
            if (show) View.VISIBLE else View.INVISIBLE
    }

    override fun setDataSource(path: String) {
        // Sends the adapter's current list, not the list field, together with the path. Nothing is
        // sent while the adapter or its list is null.
        adapter?.mList?.let { callback.setDataSource(it, path) }

    }

    override fun pause() {
        callback.pause()
    }

    override fun start() {
        callback.start()
    }

    override fun click(path: String) {
        callback.filePathCallback(path)
    }

    interface Callback {
        fun setDataSource(mList: MutableList<FileBean>, path: String)

        fun filePathCallback(path: String)

        fun pause()

        fun start()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Redrawing when the page becomes visible picks up list changes made while it was off
        // screen.
        if (isVisibleToUser) {
            adapter?.notifyDataSetChanged()
        }
    }

}
