/*
 * Writes one login session into a DataStore edit: token, expiry, user id, name, email, balance,
 * role, verified flag and the user's WhatsApp value.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveSessionEdit(
	private val token: String,
	private val expiresAt: String,
	private val userId: Int,
	private val username: String,
	private val email: String,
	private val balance: String,
	private val role: Int,
	private val verified: Int?,
	private val whatsapp: String?,
): suspend (MutablePreferences) -> Unit {
	public override suspend fun invoke(prefs: MutablePreferences) {
		prefs[TokenDataStore.KEY_TOKEN] = token
		prefs[TokenDataStore.KEY_EXPIRES_AT] = expiresAt
		prefs[TokenDataStore.KEY_USER_ID] = userId
		prefs[TokenDataStore.KEY_USERNAME] = username
		prefs[TokenDataStore.KEY_EMAIL] = email
		prefs[TokenDataStore.KEY_BALANCE] = balance
		prefs[TokenDataStore.KEY_ROLE] = role
		// A null verified flag is stored as 0, so this key holds a value after every session save.
		prefs[TokenDataStore.KEY_VERIFIED] = verified ?: 0
		// A null whatsapp removes the key, so a number from an earlier session is not kept.
		if (whatsapp != null) prefs[TokenDataStore.KEY_USER_WHATSAPP] = whatsapp else prefs.remove(TokenDataStore.KEY_USER_WHATSAPP)
	}
}
