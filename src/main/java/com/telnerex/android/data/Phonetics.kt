/*
 * US and UK IPA strings; either missing key decodes as null.
 */
package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Phonetics(
    @SerialName("ipa_us") val ipaUs: String? = null,
    @SerialName("ipa_uk") val ipaUk: String? = null,
)
