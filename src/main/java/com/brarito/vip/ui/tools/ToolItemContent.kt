/*
 * Renders one tool in a lazy list. It passes the item at the given index, together with the
 * whatsapp_number from data, to the ToolItem function.
 */
package com.brarito.vip.ui.tools

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brarito.vip.api.ToolItem
import com.brarito.vip.api.ToolsData

class ToolItemContent(
	private val items: List<ToolItem>,
	private val data: ToolsData,
) : @Composable (LazyItemScope, Int) -> Unit {
	@Composable
	override fun invoke(
		scope: LazyItemScope,
		index: Int,
	) {
		val item = items[index]

		// The qualified name picks the ui.tools function over the imported api ToolItem type.
		com.brarito.vip.ui.tools.ToolItem(
			item = item,
			whatsappNumber = data.whatsapp_number,
		)
	}
}
