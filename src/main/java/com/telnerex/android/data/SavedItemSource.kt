/*
 * Holds the source details of a saved item; each field defaults to null, so any JSON key may be
 * absent.
 */
package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SavedItemSource(
    @SerialName("media_type") val mediaType: String? = null,
    val provider: String? = null,
    val title: String? = null,
)
