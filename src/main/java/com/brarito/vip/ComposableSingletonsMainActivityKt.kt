/*
 * Holds two reusable composable lambdas that draw fixed button labels, for use as the content slot
 * of a Row-scoped button.
 */
package com.brarito.vip

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsMainActivityKt {

    /**
     * JvmField exposes each lambda as a plain static field instead of a getter.
     */
    @JvmField
    val retryButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Retry",
        )
    }

    @JvmField
    val updateNowButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Update Now",
        )
    }
}
