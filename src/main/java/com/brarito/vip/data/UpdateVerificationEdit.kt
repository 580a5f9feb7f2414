/*
 * Stores the verified value and mirrors the WhatsApp argument into the given mutable preferences.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.updateVerificationEdit(verified: Int, whatsapp: String?) {
    set(TokenDataStore.KEY_VERIFIED, verified)
    // Null removes any previously stored number.
    if (whatsapp != null) set(TokenDataStore.KEY_USER_WHATSAPP, whatsapp)
    else remove(TokenDataStore.KEY_USER_WHATSAPP)
}
