/*
 * Turns a list index into a content type by passing the tool category at that index to
 * contentType.
 */
package com.brarito.vip.ui.tools

import com.brarito.vip.api.ToolCategory

class ToolCategoriesContentTypeLookup(
	private val contentType: (ToolCategory) -> Any?,
	private val items: List<ToolCategory>,
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? {
		return contentType(items[index])
	}
}
