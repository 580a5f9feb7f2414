/*
 * Exposes whether a token is stored as a Boolean stream, with HasTokenFlowCollector converting
 * each preferences snapshot.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HasTokenFlow(
    private val flow: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(HasTokenFlowCollector(collector))
    }
}
