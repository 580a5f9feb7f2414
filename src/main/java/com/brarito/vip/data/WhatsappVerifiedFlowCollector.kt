package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits true only when BOTH:
 *  - verified flag is 1
 *  - userWhatsapp is stored and not blank
 */
internal class WhatsappVerifiedFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing flag reads as 0, meaning unverified.
        val verified  = value[TokenDataStore.KEY_VERIFIED] ?: 0
        val whatsapp  = value[TokenDataStore.KEY_USER_WHATSAPP]
        // Any flag other than 1, such as 2, gives false, as does a blank number.
        collector.emit(verified == 1 && !whatsapp.isNullOrBlank())
    }
}
