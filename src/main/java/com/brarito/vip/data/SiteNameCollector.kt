package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class SiteNameCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing site name falls back to "Brarito", so collectors never receive null.
        collector.emit(value[TokenDataStore.KEY_SITE_NAME] ?: "Brarito")
    }
}
