/*
 * Carries a serializable success flag and message; when absent from input they decode as true and
 * empty.
 */
package com.telnerex.android.data

import kotlinx.serialization.Serializable

@Serializable
data class UnitResponse(
    val success: Boolean = true,
    val message: String = ""
)
