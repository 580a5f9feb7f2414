/*
 * Groups a numbered, named category with its list of ToolItem entries.
 */
package com.brarito.vip.api

data class ToolCategory(
    val id: Int,
    val name: String,
    val tools: List<ToolItem>
)
