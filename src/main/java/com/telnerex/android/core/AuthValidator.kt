package com.telnerex.android.core

/** Checks sign-in input before it is sent; each returns the message to show, or null when valid. */
object AuthValidator {
    private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    private val otpPattern = Regex("^\\d{6}$")

    fun emailError(email: String): String? = when {
        email.isBlank() -> "Enter your email address."
        !emailPattern.matches(email.trim()) -> "Enter a valid email address."
        else -> null
    }

    fun otpError(code: String): String? =
        if (otpPattern.matches(code.trim())) null else "Enter the 6-digit code."
}
