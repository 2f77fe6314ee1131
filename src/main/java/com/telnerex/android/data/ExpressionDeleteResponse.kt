/*
 * Serializable delete result; missing fields default to success true and an empty message.
 */
package com.telnerex.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ExpressionDeleteResponse(
    val success: Boolean = true,
    val message: String = ""
)
