package com.brarito.vip.ui.history

// Default content type for list items: every item gets null.
object HistoryContentDefaultContentType : Function1<Any?, Nothing?> {
  /**
   * Never reads the item, so null items are accepted too.
   */
  override fun invoke(item: Any?): Nothing? {
    return null
  }
}
