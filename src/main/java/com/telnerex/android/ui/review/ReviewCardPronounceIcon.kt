/*
 * Draws a fixed-size 19 dp speaker icon for a review card, tinted with the palette's phonetic text
 * colour. The invoke operator lets a held instance be called like a composable function.
 */
package com.telnerex.android.ui.review

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ReviewCardPronounceIcon(
    private val palette: ReviewPalette,
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.VolumeUp,
            contentDescription = "Pronounce",
            modifier = Modifier.size(19.dp),
            tint = palette.phoneticText,
        )
    }
}
