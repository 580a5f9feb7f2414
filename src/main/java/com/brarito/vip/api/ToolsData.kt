/*
 * Tool listing holding every category plus an optional whatsapp_number.
 */
package com.brarito.vip.api

data class ToolsData(
    val categories: List<ToolCategory>,
    val whatsapp_number: String?
)
