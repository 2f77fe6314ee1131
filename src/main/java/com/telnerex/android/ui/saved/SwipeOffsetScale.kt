/*
 * Scales a swipe offset to 45 percent of itself, so 200f becomes 90f.
 */
package com.telnerex.android.ui.saved

private object SwipeOffsetScale : (Float) -> Float {
    override fun invoke(offset: Float): Float = offset * 0.45f
}
