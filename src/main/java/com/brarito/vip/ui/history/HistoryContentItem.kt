package com.brarito.vip.ui.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brarito.vip.api.TaskItem

// Renders the task at the given index of the list.
class HistoryContentItem(
  private val items: List<*>
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(
    scope: LazyItemScope,
    index: Int
  ) {
    // The cast fails when the element at index is null or not a TaskItem.
    com.brarito.vip.ui.history.TaskItem(items.get(index) as TaskItem)
  }
}
