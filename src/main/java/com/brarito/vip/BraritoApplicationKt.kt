package com.brarito.vip

/** OneSignal App ID. */
const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID_HERE"
