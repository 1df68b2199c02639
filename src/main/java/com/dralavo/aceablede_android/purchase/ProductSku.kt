package com.dralavo.aceablede_android.purchase

import org.json.JSONObject

/**
 * An upsell item: [extraTag] "purchase_upsell_item" marks a removable item; [isObj] carries the
 * item's extra data, e.g. {"shipped": true}.
 */
class ProductSku(
    val id: String,
    val name: String?,
    val description: String?,
    val price: Float,
    val extraTag: String?,
    val isObj: JSONObject?
)
