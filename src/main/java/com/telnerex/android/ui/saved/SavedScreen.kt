package com.telnerex.android.ui.saved

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Short generic label, unlike LoadMoreRetryButton, which names the failed page load.
 */
@Composable
internal fun RetryButton(onRetry: () -> Unit) {
    TextButton(onClick = onRetry) {
        Text("Retry")
    }
}

// Shown at the end of the list when loading the next page failed.
@Composable
internal fun LoadMoreRetryButton(onRetry: () -> Unit) {
    TextButton(onClick = onRetry) {
        Text("Couldn't load more. Retry")
    }
}
