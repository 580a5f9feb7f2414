/*
 * Turns a list index into a content type by passing the referral at that index to contentType.
 */
package com.brarito.vip.ui.referrals

import com.brarito.vip.api.ReferralUserItem

class ReferralsItemContentTypeLookup(
	private val contentType: (ReferralUserItem) -> Any?,
	private val items: List<ReferralUserItem>,
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? {
		return contentType(items[index])
	}
}
