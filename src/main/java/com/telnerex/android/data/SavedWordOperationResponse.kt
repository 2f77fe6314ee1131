/*
 * Reply to a saved-word change; missing keys decode as success.
 */
package com.telnerex.android.data

import kotlinx.serialization.Serializable

@Serializable
data class SavedWordOperationResponse(
    val success: Boolean = true,
    val message: String = ""
)
