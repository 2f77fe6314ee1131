package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Logout request body with an optional refresh token.
 */
@Serializable
data class LogoutRequest(
    @SerialName("refresh_token") val refreshToken: String? = null,
)
