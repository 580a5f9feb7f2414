/*
 * Reads the role integer from each preferences snapshot and forwards it downstream.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits stored role or 2 if not present.
 */
internal class RoleFlowCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The fallback applies only when the key is missing; any stored value, including 0, passes
        // through unchanged.
        val role = value[TokenDataStore.KEY_ROLE] ?: 2
        collector.emit(role)
    }
}
