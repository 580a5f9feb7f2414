/*
 * Forwards KEY_WHATSAPP, which SaveAppConfigEdit writes, not the KEY_USER_WHATSAPP value from
 * SaveSessionEdit. A missing value becomes an empty string.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

public class WhatsappFlowCollector(
	private val downstream: FlowCollector<String>,
): FlowCollector<Preferences> {
	public override suspend fun emit(value: Preferences) {
		val whatsapp = value[TokenDataStore.KEY_WHATSAPP] ?: ""
		downstream.emit(whatsapp)
	}
}
