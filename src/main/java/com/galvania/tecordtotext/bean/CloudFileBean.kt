package com.galvania.tecordtotext.bean

/**
 * Reply of passport.queryFile: the user's uploaded files.
 */
class CloudFileBean {
    var ret: Int = 0
    var msg: String = ""
    var data: List<ListItem> = ArrayList()

    class ListItem {
        var id: Int = 0
        var file_name: String = ""
        var file_address: String = ""
        // Kept as the server's text. The default "0" means a missing size still reads as zero.
        var file_size: String = "0"
        var create_time: String = ""

        /** Chosen in the edit list; not sent by the server. */
        var isSelect: Boolean = false
    }
}
