/*
 * Emits one empty Preferences whatever the throwable, leaving every key unset for the downstream
 * collector.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.usernameCatch(e: Throwable) {
    emit(emptyPreferences())
}
