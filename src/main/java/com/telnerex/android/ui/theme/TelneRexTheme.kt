/*
 * Wraps composable content in MaterialTheme with a single dark color scheme, partly built from
 * DexColors; the system dark-mode setting is never consulted.
 */
package com.telnerex.android.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not named here keep darkColorScheme's default values.
 */
private val DarkScheme = darkColorScheme(
    primary = Color.White,
    onPrimary = Color(0xFF171717),
    background = DexColors.DarkBackground,
    onBackground = Color.White,
    surface = DexColors.DarkSurface,
    onSurface = Color.White,
    surfaceVariant = DexColors.DarkMuted,
    onSurfaceVariant = Color(0xFFAAAAA4),
    error = Color(0xFFFF7777)
)

@Composable
fun TelneRexTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = DarkScheme, content = content)
}
