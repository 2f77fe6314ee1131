/*
 * Serializable daily goal settings; neither field has a default, so both must always be supplied.
 */
package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReviewSettingsRequest(
    @SerialName("daily_goal") val dailyGoal: Int,
    @SerialName("apply_from_next_day") val applyFromNextDay: Boolean
)
