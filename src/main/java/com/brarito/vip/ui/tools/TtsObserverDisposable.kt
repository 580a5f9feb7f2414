/*
 * Returned from a DisposableEffect, so that when the effect leaves composition or restarts, the
 * observer is removed from lifecycleOwner's lifecycle.
 */
package com.brarito.vip.ui.tools

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class TtsObserverDisposable(
	private val lifecycleOwner: LifecycleOwner,
	private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
	override fun dispose() {
		lifecycleOwner.lifecycle.removeObserver(observer)
	}
}
