/*
 * Animates a swipe-reveal row back to its Closed anchor, suspending the calling coroutine until
 * the animation ends.
 */
package com.telnerex.android.ui.saved

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.animateTo

@OptIn(ExperimentalFoundationApi::class)
private suspend fun animateSwipeClosed(state: AnchoredDraggableState<SwipeRevealValue>) {
    state.animateTo(SwipeRevealValue.Closed)
}
