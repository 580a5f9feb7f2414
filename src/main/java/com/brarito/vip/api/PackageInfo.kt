/*
 * Describes a package with prices as strings; original_price defaults to null, discount_pct to 0.
 */
package com.brarito.vip.api

data class PackageInfo(
    val id: Int,
    val title: String,
    val characters: String,
    val original_price: String? = null,
    val price: String,
    val discount_pct: Int? = 0,
    val duration: Int,
    val buy_link: String
)
