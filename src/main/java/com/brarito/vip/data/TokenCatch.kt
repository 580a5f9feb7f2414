/*
 * Emits empty preferences for any throwable without reading it, so downstream sees every key
 * absent.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.tokenCatch(e: Throwable) {
    emit(emptyPreferences())
}
