package com.brarito.vip.api

// ===== Tools Models =====

data class ToolCategory(
    val id: Int,
    val name: String,
    val tools: List<ToolItem>
)
