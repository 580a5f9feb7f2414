/*
 * A no-argument callback that, when called, stores its referral in resetTarget and replaces any
 * referral already held there.
 */
package com.brarito.vip.ui.referrals

import androidx.compose.runtime.MutableState
import com.brarito.vip.api.ReferralUserItem

internal class ResetReferralAction(
	private val referral: ReferralUserItem,
	private val resetTarget: MutableState<ReferralUserItem?>,
) : () -> Unit {
	override fun invoke() {
		resetTarget.value = referral
	}
}
