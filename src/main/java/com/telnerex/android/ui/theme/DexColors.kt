/*
 * Keeps the app's fixed color constants in one object; the theme's dark scheme takes its
 * background, surface and muted colors from here.
 */
package com.telnerex.android.ui.theme

import androidx.compose.ui.graphics.Color

object DexColors {
    val Highlight = Color(0xFF1DB954)
    val DarkBackground = Color.Black
    val DarkSurface = Color(0xFF1C1C1E)
    val DarkMuted = Color(0xFF2C2C2E)
    val ContextSurface = Color(0xFF222222)
    val Divider = Color(0xFF38383A)
    val Secondary = Color(0xFF737373)
    val Easy = Color(0xFF36B995)
    val Hard = Color(0xFFE7B43E)
    val Again = Color(0xFFE15B5B)
}
