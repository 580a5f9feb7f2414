/*
 * Pairs task statistics with the list of task items.
 */
package com.brarito.vip.api

data class HistoryData(val stats: TaskStats, val tasks: List<TaskItem>)
