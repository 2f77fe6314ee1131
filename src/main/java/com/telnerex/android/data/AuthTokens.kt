/*
 * Access token, plus a refresh token that may be absent.
 */
package com.telnerex.android.data

data class AuthTokens(
    val accessToken: String,
    val refreshToken: String?,
)
