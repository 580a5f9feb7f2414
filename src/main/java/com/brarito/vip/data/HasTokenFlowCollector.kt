/*
 * Converts preferences snapshots into a token-present flag for the wrapped collector.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class HasTokenFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val token = value[TokenDataStore.KEY_TOKEN]
        // Absent, empty or whitespace-only tokens all give false; for example " " emits false and
        // "abc" emits true.
        collector.emit(!token.isNullOrBlank())
    }
}
