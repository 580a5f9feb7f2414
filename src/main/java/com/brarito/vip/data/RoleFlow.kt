/*
 * Turns stored preferences into a stream of integer roles, using a new RoleFlowCollector for each
 * collection.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RoleFlow(
    private val flow: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(RoleFlowCollector(collector))
    }
}
