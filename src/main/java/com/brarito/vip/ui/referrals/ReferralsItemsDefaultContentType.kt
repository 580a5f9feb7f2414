package com.brarito.vip.ui.referrals

/**
 * Returns null for any item, so every item has the same content type.
 */
object ReferralsItemsDefaultContentType : (Any?) -> Nothing? {
	override fun invoke(item: Any?): Nothing? {
		return null
	}
}
