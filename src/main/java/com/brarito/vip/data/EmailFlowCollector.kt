package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits stored email or empty string if not present.
 */
internal class EmailFlowCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val email = value[TokenDataStore.KEY_EMAIL]
        // A missing key maps to an empty string, so observers never receive null.
        collector.emit(email ?: "")
    }
}
