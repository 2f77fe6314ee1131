/*
 * Serializable body holding a refresh token under the key refresh_token.
 */
package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(
    @SerialName("refresh_token") val refreshToken: String,
)
