/*
 * Writes the site name, WhatsApp value and site URL into a DataStore edit, replacing whatever
 * those three keys held before.
 */
package com.brarito.vip.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveAppConfigEdit(
	private val siteName: String,
	private val whatsapp: String,
	private val siteUrl: String,
): suspend (MutablePreferences) -> Unit {
	public override suspend fun invoke(prefs: MutablePreferences) {
		prefs[TokenDataStore.KEY_SITE_NAME] = siteName
		prefs[TokenDataStore.KEY_WHATSAPP] = whatsapp
		prefs[TokenDataStore.KEY_SITE_URL] = siteUrl
	}
}
