/*
 * Serializable detected expression; baseForm reads the key base_form, and missing optional fields
 * become null.
 */
package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DetectedExpression(
    val text: String,
    @SerialName("base_form") val baseForm: String? = null,
    val explanation: String? = null
)
