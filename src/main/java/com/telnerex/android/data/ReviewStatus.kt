/*
 * Lists the review states, serialized under the snake_case names set by each SerialName rather
 * than the constant names.
 */
package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ReviewStatus {
    @SerialName("active") Active,
    @SerialName("completed") Completed,
    @SerialName("no_due") NoDue,
}
