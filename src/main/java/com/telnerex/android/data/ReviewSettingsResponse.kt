/*
 * Holds a decoded review-settings reply; JSON keys that are missing default to success, a daily
 * goal of 20, and applying today.
 */
package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReviewSettingsResponse(
    val success: Boolean = true,
    @SerialName("daily_goal") val dailyGoal: Int = 20,
    @SerialName("applies_today") val appliesToday: Boolean = true,
)
