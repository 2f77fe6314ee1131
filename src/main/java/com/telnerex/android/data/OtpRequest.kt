/*
 * JSON body naming only the email a code is requested for.
 */
package com.telnerex.android.data

import kotlinx.serialization.Serializable

@Serializable
data class OtpRequest(
    val email: String,
)
