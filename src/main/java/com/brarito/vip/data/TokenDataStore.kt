/*
 * Keeps a login session and the app's public settings in one Preferences DataStore named
 * "session", and exposes stored values as Flows that emit again after every committed change. Each
 * suspend function writes inside a single edit block, so the keys it touches are committed
 * together. Logout removes only the session keys, leaving the site name, WhatsApp number and site
 * URL in place. Some Flows rethrow errors that are not IOExceptions, while others turn every
 * upstream error into empty preferences.
 */
package com.brarito.vip.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import java.io.IOException

/** The one Preferences DataStore of the app, shared by every TokenDataStore. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "session")

/**
 * Gerencia a persistência de sessão usando Jetpack DataStore.
 */
class TokenDataStore(private val context: Context) {

    // Stored values are found by these key names, so renaming a key leaves data already saved
    // under the old name unread.
    companion object {
        // ============================================================
        // Chaves centralizadas do DataStore
        // ============================================================
        val KEY_TOKEN        = stringPreferencesKey("api_token")
        val KEY_USER_ID      = intPreferencesKey("user_id")
        val KEY_USERNAME     = stringPreferencesKey("username")
        val KEY_EMAIL        = stringPreferencesKey("email")
        val KEY_BALANCE      = stringPreferencesKey("balance")
        val KEY_ROLE         = intPreferencesKey("role")
        val KEY_EXPIRES_AT   = stringPreferencesKey("token_expires_at")
        val KEY_SITE_NAME    = stringPreferencesKey("site_name")
        val KEY_WHATSAPP     = stringPreferencesKey("whatsapp_number")
        val KEY_SITE_URL     = stringPreferencesKey("site_url")
        val KEY_VERIFIED     = intPreferencesKey("user_verified")
        val KEY_USER_WHATSAPP = stringPreferencesKey("user_whatsapp")
    }

    // ============================
    // Leitura reativa (Flow)
    // ============================

    val token: Flow<String?>                  = context.dataStore.data.catch { e -> if (e is IOException) emit(emptyPreferences()) else throw e }.map { it[KEY_TOKEN] }
    // An IOException while reading becomes a single emission of empty preferences, so userId
    // yields null; any other exception still reaches the collector.
    val userId: Flow<Int?>                    = context.dataStore.data.catch { e -> if (e is IOException) emit(emptyPreferences()) else throw e }.map { it[KEY_USER_ID] }
    val username: Flow<String?>               = context.dataStore.data.catch { e -> if (e is IOException) emit(emptyPreferences()) else throw e }.map { it[KEY_USERNAME] }
    // This catch has no type check, so every upstream exception, not only I/O failures, is
    // replaced by empty preferences.
    val email: Flow<String?>                  = context.dataStore.data.catch { emit(emptyPreferences()) }.map { it[KEY_EMAIL] }
    val balance: Flow<String?>                = context.dataStore.data.catch { emit(emptyPreferences()) }.map { it[KEY_BALANCE] }
    // A missing role maps to 0, so this Flow never emits null despite its nullable type; after
    // clearSession it emits 0.
    val role: Flow<Int?>                      = context.dataStore.data.catch { emit(emptyPreferences()) }.map { it[KEY_ROLE] ?: 0 }
    // Only the token's presence is checked; the saved expiry time plays no part here.
    val isLoggedIn: Flow<Boolean?>            = context.dataStore.data.catch { emit(emptyPreferences()) }.map { it[KEY_TOKEN] != null }
    // saveSession stores 0 when verified is null, which reads as false, but after clearSession the
    // key is gone and this reads as true.
    val isVerified: Flow<Boolean>                = context.dataStore.data.catch { emit(emptyPreferences()) }.map { (it[KEY_VERIFIED] ?: 1) == 1 }  // sem valor salvo conta como verificado
    val siteName: Flow<String?>                  = context.dataStore.data.catch { e -> if (e is IOException) emit(emptyPreferences()) else throw e }.map { it[KEY_SITE_NAME] }
    val whatsappNumber: Flow<String?>             = context.dataStore.data.catch { e -> if (e is IOException) emit(emptyPreferences()) else throw e }.map { it[KEY_WHATSAPP] }

    // ============================
    // Operações suspend (corrotinas)
    // ============================

    /** Salva todos os dados da sessão de forma atômica. */
    suspend fun saveSession(
        token: String,
        expiresAt: String,
        userId: Int,
        username: String,
        email: String,
        balance: String,
        role: Int,
        verified: Int? = 0,
        whatsapp: String? = null
    ) {
        // If the block throws, the edit is not committed, so no key from this call is partly
        // saved.
        context.dataStore.edit { prefs ->
            prefs[KEY_TOKEN]         = token
            prefs[KEY_EXPIRES_AT]    = expiresAt
            prefs[KEY_USER_ID]       = userId
            prefs[KEY_USERNAME]      = username
            prefs[KEY_EMAIL]         = email
            prefs[KEY_BALANCE]       = balance
            prefs[KEY_ROLE]          = role
            // A null verified is stored as 0, so it reads as unverified rather than falling back
            // to the default for a missing key.
            prefs[KEY_VERIFIED]      = verified ?: 0
            // A null whatsapp still overwrites any previous user number, because an empty string
            // is written instead.
            prefs[KEY_USER_WHATSAPP] = whatsapp ?: ""
        }
    }

    /** Atualiza o estado de verificação e o WhatsApp do usuário. */
    suspend fun updateVerification(verified: Int, whatsapp: String?) {
        context.dataStore.edit { prefs ->
            prefs[KEY_VERIFIED] = verified
            // A null whatsapp leaves the stored user number unchanged, unlike saveSession, which
            // always overwrites it.
            if (whatsapp != null) prefs[KEY_USER_WHATSAPP] = whatsapp
        }
    }

    /** Salva configurações públicas do app (site, whatsapp). */
    suspend fun saveAppConfig(siteName: String, whatsapp: String, siteUrl: String) {
        // These keys are not among those removed by clearSession, so they outlive a logout.
        context.dataStore.edit { prefs ->
            prefs[KEY_SITE_NAME] = siteName
            prefs[KEY_WHATSAPP]  = whatsapp
            prefs[KEY_SITE_URL]  = siteUrl
        }
    }

    /** Limpa todos os dados de sessão (logout). */
    suspend fun clearSession() {
        // All removals commit in one transaction, so collectors never see a half-cleared session;
        // afterwards isLoggedIn emits false and role emits 0.
        context.dataStore.edit { prefs ->
            prefs.remove(KEY_TOKEN)
            prefs.remove(KEY_EXPIRES_AT)
            prefs.remove(KEY_USER_ID)
            prefs.remove(KEY_USERNAME)
            prefs.remove(KEY_EMAIL)
            prefs.remove(KEY_BALANCE)
            prefs.remove(KEY_ROLE)
            prefs.remove(KEY_VERIFIED)
            prefs.remove(KEY_USER_WHATSAPP)
        }
    }
}
