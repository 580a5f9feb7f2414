/*
 * Forwards the stored username for each snapshot. A missing name is sent as an empty string, so
 * downstream never receives null.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

public class UsernameFlowCollector(
	private val downstream: FlowCollector<String>,
): FlowCollector<Preferences> {
	public override suspend fun emit(value: Preferences) {
		val username = value[TokenDataStore.KEY_USERNAME] ?: ""
		downstream.emit(username)
	}
}
