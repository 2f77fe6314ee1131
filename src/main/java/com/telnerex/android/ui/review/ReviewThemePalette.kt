/*
 * Builds a ReviewPalette for a ReviewTheme, with a fresh palette made on each call. Most colors
 * come from four ARGB constants, one per theme, chosen by themeColor. Progress track, hard and
 * toast border instead branch on whether the theme is dark, meaning Dark or Midnight.
 */
package com.telnerex.android.ui.review

import androidx.compose.ui.graphics.Color
import com.telnerex.android.feature.review.ReviewTheme

fun ReviewTheme.palette(): ReviewPalette {
    val dark = this == ReviewTheme.Dark || this == ReviewTheme.Midnight
    val background = themeColor(
        light = 0xFFFFFFFF,
        dark = 0xFF2B2B2B,
        midnight = 0xFF000000,
        calm = 0xFFF5EEDB
    )
    val text = themeColor(
        light = 0xFF333333,
        dark = 0xFFE5E7EB,
        midnight = 0xFFF3F4F6,
        calm = 0xFF332F26
    )
    // In Light and Calm, the 0x8C alpha byte makes muted text a translucent form of that theme's
    // main text color; the dark themes use opaque grays instead.
    val mutedText = themeColor(
        light = 0x8C333333,
        dark = 0xFFA1A1AA,
        midnight = 0xFF9CA3AF,
        calm = 0x8C332F26
    )
    val phoneticText = themeColor(
        light = 0xFF111111,
        dark = 0xFFF3F4F6,
        midnight = 0xFFFFFFFF,
        calm = 0xFF111111
    )
    // Dark themes use translucent white, slightly stronger on Midnight. Light themes reuse this
    // theme's text color at 0.12 alpha, so the track follows Light's or Calm's text tint.
    val progressTrack = if (dark) {
        Color.White.copy(alpha = if (this == ReviewTheme.Midnight) 0.14f else 0.12f)
    } else {
        text.copy(alpha = 0.12f)
    }
    val primaryButtonFill = themeColor(
        light = 0xFF333333,
        dark = 0xFFF4F4F5,
        midnight = 0xFFFAFAFA,
        calm = 0xFF332F26
    )
    val primaryButtonText = themeColor(
        light = 0xFFFFFFFF,
        dark = 0xFF18181B,
        midnight = 0xFF09090B,
        calm = 0xFFF5EEDB
    )
    val known = themeColor(
        light = 0xFF4CAF50,
        dark = 0xFF86EFAC,
        midnight = 0xFFA7F3D0,
        calm = 0xFF4CAF50
    )
    // Hard has only two values: one shared by both dark themes and one by both light themes.
    val hard = if (dark) Color(0xFFFCD34D) else Color(0xFFB7791F)
    val review = themeColor(
        light = 0xFFFF6B6B,
        dark = 0xFFFCA5A5,
        midnight = 0xFFFDB4B4,
        calm = 0xFFFF6B6B
    )
    val toastBackground = themeColor(
        light = 0xFFF7F7F8,
        dark = 0xFF343434,
        midnight = 0xFF111113,
        calm = 0xFFFBF4E3
    )
    val toastBorder = if (dark) Color.White.copy(alpha = 0.10f) else Color.Black.copy(alpha = 0.08f)
    return ReviewPalette(
        background = background,
        text = text,
        mutedText = mutedText,
        phoneticText = phoneticText,
        progressTrack = progressTrack,
        primaryButtonFill = primaryButtonFill,
        primaryButtonText = primaryButtonText,
        known = known,
        hard = hard,
        review = review,
        toastBackground = toastBackground,
        toastBorder = toastBorder
    )
}

/**
 * Picks the constant for this theme and wraps it in a Color. Each Long is read as 0xAARRGGBB, so
 * every argument must include its alpha byte.
 */
private fun ReviewTheme.themeColor(
    light: Long,
    dark: Long,
    midnight: Long,
    calm: Long
): Color =
    Color(
        when (this) {
            ReviewTheme.Light -> light
            ReviewTheme.Dark -> dark
            ReviewTheme.Midnight -> midnight
            ReviewTheme.Calm -> calm
        }
    )
