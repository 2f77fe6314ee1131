package com.telnerex.android.ui

/**
 * Each entry pairs a route string with its label.
 */
internal enum class RootDestination(val route: String, val label: String) {
    Saved("saved", "Saved"),
    Me("me", "Me"),
}
