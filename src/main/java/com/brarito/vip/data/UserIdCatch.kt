/*
 * Answers any throwable by emitting empty preferences, so readers find no stored keys afterwards.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.userIdCatch(e: Throwable) {
    emit(emptyPreferences())
}
