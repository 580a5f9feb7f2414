/*
 * Maps each preferences snapshot to the stored email string by sending collection through
 * EmailFlowCollector, one emission per snapshot.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EmailFlow(
    private val flow: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(EmailFlowCollector(collector))
    }
}
