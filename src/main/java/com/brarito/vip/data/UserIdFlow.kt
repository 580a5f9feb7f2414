/*
 * Turns the upstream preferences flow into a flow of user ids by wrapping the caller's collector
 * in UserIdFlowCollector.
 */
package com.brarito.vip.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import androidx.datastore.preferences.core.Preferences

public class UserIdFlow(
	private val upstream: Flow<Preferences>,
): Flow<Int> {
	public override suspend fun collect(collector: FlowCollector<Int>) {
		upstream.collect(UserIdFlowCollector(collector))
	}
}
