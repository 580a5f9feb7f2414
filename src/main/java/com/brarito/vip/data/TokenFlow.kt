/*
 * Maps each preferences snapshot from upstream to its stored token by wrapping the caller's
 * collector in TokenFlowCollector.
 */
package com.brarito.vip.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import androidx.datastore.preferences.core.Preferences

public class TokenFlow(
	private val upstream: Flow<Preferences>,
): Flow<String?> {
	public override suspend fun collect(collector: FlowCollector<String?>) {
		upstream.collect(TokenFlowCollector(collector))
	}
}
