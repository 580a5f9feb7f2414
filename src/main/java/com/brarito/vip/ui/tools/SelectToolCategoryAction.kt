/*
 * A no-argument callback that, when called, writes its category's id into selectedCategoryId and
 * overwrites the previous selection.
 */
package com.brarito.vip.ui.tools

import androidx.compose.runtime.MutableState
import com.brarito.vip.api.ToolCategory

internal class SelectToolCategoryAction(
	private val category: ToolCategory,
	private val selectedCategoryId: MutableState<Int>,
) : () -> Unit {
	override fun invoke() {
		selectedCategoryId.value = category.id
	}
}
