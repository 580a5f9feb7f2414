package com.brarito.vip.ui.tools

object ToolCategoriesDefaultContentType : (Any?) -> Nothing? {
	/**
	 * Returns null for any item, so every item has the same content type.
	 */
	override fun invoke(item: Any?): Nothing? {
		return null
	}
}
