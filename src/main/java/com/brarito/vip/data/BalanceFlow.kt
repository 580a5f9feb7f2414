/*
 * Turns a stream of stored preferences into a stream of balance strings, using a
 * BalanceFlowCollector for each collection.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BalanceFlow(
    private val flow: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(BalanceFlowCollector(collector))
    }
}
