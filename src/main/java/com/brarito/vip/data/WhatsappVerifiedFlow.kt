/*
 * Produces a Boolean stream of the stored verification state, which WhatsappVerifiedFlowCollector
 * works out again for every preferences snapshot.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WhatsappVerifiedFlow(
    private val flow: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(WhatsappVerifiedFlowCollector(collector))
    }
}
