/*
 * Review ratings, written to and read from JSON as lowercase strings.
 */
package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ReviewRating {
    @SerialName("again") Again,
    @SerialName("hard") Hard,
    @SerialName("easy") Easy
}
