/*
 * Serializable user profile whose snake_case keys map onto camelCase properties through
 * SerialName.
 */
package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only email must be present; missing fields decode as null, except showNativeDefinitions, which
 * becomes true.
 */
@Serializable
data class UserInfo(
    val email: String,
    val username: String? = null,
    @SerialName("native_language") val nativeLanguage: String? = null,
    @SerialName("interface_language") val interfaceLanguage: String? = null,
    @SerialName("show_native_definitions") val showNativeDefinitions: Boolean = true
)
