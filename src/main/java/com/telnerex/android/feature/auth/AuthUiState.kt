/*
 * One snapshot of sign-in state: current step, busy flag and optional user-facing message.
 */
package com.telnerex.android.feature.auth

data class AuthUiState(
    val step: AuthStep = AuthStep.Booting,
    val isBusy: Boolean = false,
    val message: String? = null,
)
