/*
 * Serves as a flow catch handler. The throwable is ignored, so readers carry on with every key
 * absent instead of receiving the error.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import kotlinx.coroutines.flow.FlowCollector

// Emits empty preferences when reading the store fails.
internal class SiteNameCatch: suspend (FlowCollector<Preferences>, Throwable) -> Unit {
	public override suspend fun invoke(
		collector: FlowCollector<Preferences>,
		e: Throwable,
	) {
		collector.emit(emptyPreferences())
	}
}
