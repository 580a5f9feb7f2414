package com.brarito.vip.api

/**
 * Public app settings from app_config.php; every field may be missing.
 */
data class AppConfig(
    val app_name: String?,
    val splash_logo_url: String?,
    val onesignal_app_id: String?,
    val maintenance_mode: Boolean?,
    val maintenance_message: String?,
    val force_update_version: Int?,
    val update_url: String?,
    val whatsapp_number: String?,
    val enable_tts: Boolean?,
    val enable_voice_clone: Boolean?,
    val site_name: String?,
    val site_url: String?
)
