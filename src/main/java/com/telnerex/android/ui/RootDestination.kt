package com.telnerex.android.ui

/**
 * Private to this file; each entry pairs a route string with its label.
 */
private enum class RootDestination(val route: String, val label: String) {
    Saved("saved", "Saved"),
    Me("me", "Me"),
}
