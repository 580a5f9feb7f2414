/*
 * Immutable task counts: a total plus completed, failed and pending tallies.
 */
package com.brarito.vip.api

data class TaskStats(
    val total: Int,
    val completed: Int,
    val failed: Int,
    val pending: Int
)
