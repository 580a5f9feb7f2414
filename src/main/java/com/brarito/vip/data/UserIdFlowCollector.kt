/*
 * Forwards the stored user id for each preferences snapshot. A missing id is sent as 0, so
 * downstream never receives null.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

public class UserIdFlowCollector(
	private val downstream: FlowCollector<Int>,
): FlowCollector<Preferences> {
	public override suspend fun emit(value: Preferences) {
		val userId = value[TokenDataStore.KEY_USER_ID] ?: 0
		downstream.emit(userId)
	}
}
