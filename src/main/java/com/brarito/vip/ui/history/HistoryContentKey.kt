/*
 * Maps a list index to its item's key by applying the key lambda.
 */
package com.brarito.vip.ui.history

class HistoryContentKey(
  private val key: (Any?) -> Any?,
  private val items: List<*>
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return this.key(this.items.get(index))
  }
}
