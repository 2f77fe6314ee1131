package com.telnerex.android.core

/** The daily goals a user can pick in the review settings. */
object ReviewPolicy {
    val dailyGoals = listOf(10, 20, 30, 50)

    fun isAllowedGoal(goal: Int): Boolean = goal in dailyGoals
}
