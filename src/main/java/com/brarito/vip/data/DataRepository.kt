/*
 * Defines a contract for supplying lists of strings as a coroutine Flow, where each emission is a
 * whole list.
 */
package com.brarito.vip.data

import kotlinx.coroutines.flow.Flow

interface DataRepository {
    fun getData(): Flow<List<String>>
}
