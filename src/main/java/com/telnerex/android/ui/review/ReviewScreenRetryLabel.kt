/*
 * Row-scoped label that shows the given text, two spaces and "Retry", in the palette's text
 * colour.
 */
package com.telnerex.android.ui.review

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ReviewScreenRetryLabel(
    private val label: String,
    private val palette: ReviewPalette,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = "$label  Retry",
            color = palette.text,
        )
    }
}
