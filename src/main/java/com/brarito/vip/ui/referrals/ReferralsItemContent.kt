/*
 * Renders one referral row of a lazy list. It takes the item at the given index, builds transfer
 * and reset callbacks that write that item into the shared target states, and passes them to
 * ReferralItemCard.
 */
package com.brarito.vip.ui.referrals

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brarito.vip.api.ReferralUserItem

class ReferralsItemContent(
	private val items: List<ReferralUserItem>,
	private val transferTarget: MutableState<ReferralUserItem?>,
	private val resetTarget: MutableState<ReferralUserItem?>,
) : @Composable (LazyItemScope, Int) -> Unit {
	@Composable
	override fun invoke(
		scope: LazyItemScope,
		index: Int,
	) {
		val item = items[index]
		// The callbacks are keyed on the item, so recompositions reuse the same callback objects
		// until the referral at this index changes.
		val onTransfer =
			remember(item) { TransferReferralAction(item, transferTarget) }
		val onReset =
			remember(item) { ResetReferralAction(item, resetTarget) }

		ReferralItemCard(
			item = item,
			onTransfer = onTransfer,
			onReset = onReset,
		)
	}
}
