/*
 * Loading, success and error states for a referrals screen; Success carries the whole
 * ReferralsResponse.
 */
package com.brarito.vip.viewmodel

import com.brarito.vip.api.ReferralsResponse

sealed class ReferralsUiState {
    object Loading : ReferralsUiState()
    data class Success(val response: ReferralsResponse) : ReferralsUiState()
    data class Error(val message: String) : ReferralsUiState()
}
