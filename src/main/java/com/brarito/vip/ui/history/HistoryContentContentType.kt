/*
 * Turns a per-item content-type lambda into an index lookup over a fixed list.
 */
package com.brarito.vip.ui.history

class HistoryContentContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return this.contentType(this.items.get(index))
  }
}
