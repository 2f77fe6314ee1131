/*
 * Holds one confetti particle's position, size, timing, drift, rotation and color as immutable
 * values with data-class equality.
 */
package com.telnerex.android.ui.review

import androidx.compose.ui.graphics.Color

internal data class ConfettiParticle(
    val x: Float,
    val yOffset: Float,
    val size: Float,
    val duration: Float,
    val drift: Float,
    val rotation: Float,
    val delay: Float,
    val color: Color,
)
