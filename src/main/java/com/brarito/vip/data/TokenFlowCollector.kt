/*
 * Forwards only the token from each preferences snapshot. A missing token passes downstream as
 * null, with no default substituted.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

public class TokenFlowCollector(
	private val downstream: FlowCollector<String?>,
): FlowCollector<Preferences> {
	public override suspend fun emit(value: Preferences) {
		val token = value[TokenDataStore.KEY_TOKEN]
		downstream.emit(token)
	}
}
