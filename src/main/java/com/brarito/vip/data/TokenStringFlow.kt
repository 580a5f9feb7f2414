package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the preferences flow to a string through [TokenStringFlowCollector].
 */
internal class TokenStringFlow(
    private val flow: Flow<Preferences>
) : Flow<String> {
    /**
     * Nothing is cached: each collect call collects the underlying preferences flow again from the
     * start.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(TokenStringFlowCollector(collector))
    }
}
