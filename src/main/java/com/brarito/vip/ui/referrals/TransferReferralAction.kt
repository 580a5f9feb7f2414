/*
 * A no-argument callback that, when called, stores its referral in transferTarget, so the shared
 * state holds only the latest referral chosen.
 */
package com.brarito.vip.ui.referrals

import androidx.compose.runtime.MutableState
import com.brarito.vip.api.ReferralUserItem

internal class TransferReferralAction(
	private val referral: ReferralUserItem,
	private val transferTarget: MutableState<ReferralUserItem?>,
) : () -> Unit {
	override fun invoke() {
		transferTarget.value = referral
	}
}
