/*
 * Turns the upstream preferences flow into a flow of WhatsApp values by wrapping the caller's
 * collector in WhatsappFlowCollector.
 */
package com.brarito.vip.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import androidx.datastore.preferences.core.Preferences

public class WhatsappFlow(
	private val upstream: Flow<Preferences>,
): Flow<String> {
	public override suspend fun collect(collector: FlowCollector<String>) {
		upstream.collect(WhatsappFlowCollector(collector))
	}
}
