/*
 * Derives 54 fixed confetti particles from index arithmetic alone, so the list is identical on
 * every run; colors cycle through the five palette entries.
 */
package com.telnerex.android.ui.review

import androidx.compose.ui.graphics.Color

internal object ConfettiLayout {
    private val palette = listOf(
        Color(0xFFFF6B6B),
        Color(0xFFFDB43D),
        Color(0xFF4CAF50),
        Color(0xFF5B8DEF),
        Color(0xFFCA0357),
    )

    /**
     * x always falls between 0.08 and 0.91; index 5 gives 0.08 + (85 % 84) / 100 = 0.09.
     */
    val particles: List<ConfettiParticle> = List(54) { index ->
        ConfettiParticle(
            x = 0.08f + ((index * 17) % 84) / 100f,
            yOffset = 0.04f * (index % 6),
            size = 6f + ((index * 13) % 7),
            duration = 1.8f + (index % 5) * 0.22f,
            drift = -0.18f + (((index * 19) % 36) / 100f),
            rotation = index * 37f % 360f,
            delay = (index % 9) * 0.03f,
            color = palette[index % palette.size],
        )
    }
}
