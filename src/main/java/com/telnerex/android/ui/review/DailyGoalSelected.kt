/*
 * Binds a fixed goal to the callback, and invoking it passes that goal on.
 */
package com.telnerex.android.ui.review

internal class DailyGoalSelected(
    private val onDailyGoal: (Int) -> Unit,
    private val goal: Int,
) : () -> Unit {
    override fun invoke() = onDailyGoal(goal)
}
