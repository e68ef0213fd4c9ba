package com.galvania.tecordtotext.bean

/**
 * One membership plan: display name, struck-through and current price, selection, plan code
 * (VIP1, VIP3, VIP12, VIP13) and the order subject and body.
 */
class VipItemBean(
    var name: String,
    var old_price: Double,
    var new_price: Double,
    var select: Boolean,
    var vipType: String,
    var subject: String,
    var body: String
) {
    /**
     * No-arg form for parsers and empty rows: blank texts, zero prices, not selected.
     */
    constructor() : this("", 0.0, 0.0, false, "", "", "")
}
