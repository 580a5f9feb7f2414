package com.brarito.vip.ui.tools

object ToolCategoriesDefaultKey : (Any?) -> Nothing? {
	/**
	 * Returns null for any argument, so no key is supplied.
	 */
	override fun invoke(index: Any?): Nothing? {
		return null
	}
}
