/*
 * Renders one tool category in a lazy list. It takes the category at the given index and gives
 * CategoryCard a select callback that writes the category's id into the shared selectedCategoryId
 * state.
 */
package com.brarito.vip.ui.tools

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brarito.vip.api.ToolCategory

class ToolCategoryItemContent(
	private val items: List<ToolCategory>,
	private val selectedCategoryId: MutableState<Int>,
) : @Composable (LazyItemScope, Int) -> Unit {
	@Composable
	override fun invoke(
		scope: LazyItemScope,
		index: Int,
	) {
		val category = items[index]
		// Keyed on the category, so recompositions reuse one callback until the category at this
		// index changes.
		val onSelect =
			remember(category) { SelectToolCategoryAction(category, selectedCategoryId) }

		CategoryCard(
			category = category,
			onSelect = onSelect,
		)
	}
}
