/*
 * Turns the upstream preferences flow into a flow of usernames by wrapping the caller's collector
 * in UsernameFlowCollector.
 */
package com.brarito.vip.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import androidx.datastore.preferences.core.Preferences

public class UsernameFlow(
	private val upstream: Flow<Preferences>,
): Flow<String> {
	public override suspend fun collect(collector: FlowCollector<String>) {
		upstream.collect(UsernameFlowCollector(collector))
	}
}
