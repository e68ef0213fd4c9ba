/*
 * Host hooks for folder taps, playback control and empty-list state.
 */
package com.galvania.tecordtotext.adapter

import com.galvania.tecordtotext.db.FileBean

interface Callback {
    fun clickFolder(bean: FileBean)
    fun setDataSource(path: String)
    fun pause()
    fun start()
    fun noData(noData: Boolean)
}
