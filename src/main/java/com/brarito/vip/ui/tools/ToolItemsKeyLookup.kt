/*
 * Turns a list index into an item key by passing the tool at that index to key.
 */
package com.brarito.vip.ui.tools

import com.brarito.vip.api.ToolItem

class ToolItemsKeyLookup(
	private val key: (ToolItem) -> Any?,
	private val items: List<ToolItem>,
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? {
		return key(items[index])
	}
}
