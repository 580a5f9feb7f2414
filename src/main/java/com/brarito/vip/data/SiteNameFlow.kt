/*
 * Adapts a Preferences flow into a String flow by wrapping each downstream collector in
 * SiteNameCollector when collected.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SiteNameFlow(
    private val flow: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(SiteNameCollector(collector))
    }
}
