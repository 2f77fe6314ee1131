package com.telnerex.android.ui.saved

import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar

/**
 * TopAppBar is experimental; this opt-in keeps callers free of the annotation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DetailTopBar(onBack: () -> Unit) {
    // Empty title: the bar shows only the back arrow.
    TopAppBar(
        title = {},
        navigationIcon = {
            IconButton(onClick = onBack) {
                // AutoMirrored icons flip in right-to-left layouts.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        },
    )
}

@Composable
internal fun PronounceButton(onPronounce: () -> Unit) {
    IconButton(onClick = onPronounce) {
        Icon(Icons.AutoMirrored.Filled.VolumeUp, contentDescription = "Pronounce")
    }
}
