/*
 * JSON body pairing an email with the code entered for it.
 */
package com.telnerex.android.data

import kotlinx.serialization.Serializable

@Serializable
data class OtpVerifyRequest(
    val email: String,
    val code: String,
)
