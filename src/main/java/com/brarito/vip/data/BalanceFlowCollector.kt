/*
 * Reads the balance key from every preferences snapshot it receives and forwards it to the wrapped
 * collector.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits stored balance with default "0.00".
 */
internal class BalanceFlowCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val balance = value[TokenDataStore.KEY_BALANCE]
        // A missing key yields the fallback text, so downstream always receives a non-null string.
        collector.emit(balance ?: "0.00")
    }
}
