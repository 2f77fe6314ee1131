/*
 * Anchor values for a swipe-reveal row: closed or revealed.
 */
package com.telnerex.android.ui.saved

internal enum class SwipeRevealValue {
    Closed,
    Revealed,
}
