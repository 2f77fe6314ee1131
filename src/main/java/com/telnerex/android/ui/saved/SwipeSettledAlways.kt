/*
 * Predicate that accepts every swipe value, returning true for both Closed and Revealed.
 */
package com.telnerex.android.ui.saved

private object SwipeSettledAlways : (SwipeRevealValue) -> Boolean {
    override fun invoke(value: SwipeRevealValue): Boolean = true
}
