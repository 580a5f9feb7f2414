package com.brarito.vip.ui.referrals

/**
 * Returns null for any argument, so no key is supplied.
 */
object ReferralsItemsDefaultKey : (Any?) -> Nothing? {
	override fun invoke(index: Any?): Nothing? {
		return null
	}
}
