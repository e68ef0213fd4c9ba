package com.abc.module_data_recovery.utils.tar

import com.galvania.tecordtotext.bean.ResultBean
import java.io.File

/**
 * An archive format that can pack files and unpack an archive; results arrive through resultCall.
 */
interface ICompress {
    fun isSupportEncrypt(): Boolean

    /**
     * Packs files into one archive at outputZipPath. password may be null, and the outcome arrives
     * through resultCall.
     */
    fun compress(
        files: List<File>,
        outputZipPath: String,
        password: String?,
        resultCall: (result: ResultBean) -> Unit
    )

    fun extract(
        inputZipPath: String,
        outputFilePath: String,
        password: String?,
        resultCall: (result: ResultBean) -> Unit
    )
}
