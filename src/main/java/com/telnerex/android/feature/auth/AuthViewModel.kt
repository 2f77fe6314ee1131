/*
 * Drives an email-then-code sign-in flow by publishing one AuthUiState through a StateFlow,
 * changed from repository calls launched in viewModelScope. On creation it checks for a stored
 * session and either loads the user or falls back to the email step. requestOtp and verifyOtp
 * validate input locally first; a failure sets only a message. Otherwise they mark the state busy,
 * then either move to the next step or clear busy and show the error.
 */
package com.telnerex.android.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.telnerex.android.core.AuthValidator

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthViewModel(private val repository: AuthRepository) : ViewModel() {
    private val mutableState = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = mutableState.asStateFlow()

    init {
        viewModelScope.launch { bootstrap() }
    }

    private suspend fun bootstrap() {
        if (!repository.hasStoredSession()) {
            mutableState.value = AuthUiState(step = AuthStep.Email)
            return
        }
        // A stored session whose user cannot be loaded is treated as signed out, with a prompt to
        // sign in.
        runCatching { repository.currentUser() }
            .onSuccess { user -> mutableState.value = AuthUiState(step = AuthStep.Authenticated(user)) }
            .onFailure { mutableState.value = AuthUiState(step = AuthStep.Email, message = "Please sign in to continue.") }
    }

    fun requestOtp(email: String) {
        val normalizedEmail = email.trim().lowercase()
        AuthValidator.emailError(normalizedEmail)?.let { message ->
            mutableState.update { it.copy(message = message) }
            return
        }
        viewModelScope.launch {
            mutableState.update { it.copy(isBusy = true, message = null) }
            // Success replaces the whole state, which also clears isBusy and any message.
            runCatching { repository.requestOtp(normalizedEmail) }
                .onSuccess { mutableState.value = AuthUiState(step = AuthStep.Otp(normalizedEmail)) }
                .onFailure { error ->
                    mutableState.update { it.copy(isBusy = false, message = error.message ?: "Could not send the code.") }
                }
        }
    }

    fun verifyOtp(code: String) {
        // Does nothing unless the step is Otp, so a successful requestOtp must come first; the
        // email comes from that step.
        val currentEmail = (state.value.step as? AuthStep.Otp)?.email ?: return
        AuthValidator.otpError(code)?.let { message ->
            mutableState.update { it.copy(message = message) }
            return
        }
        viewModelScope.launch {
            mutableState.update { it.copy(isBusy = true, message = null) }
            runCatching { repository.verifyOtp(currentEmail, code.trim()) }
                .onSuccess { user -> mutableState.value = AuthUiState(step = AuthStep.Authenticated(user)) }
                .onFailure { error ->
                    mutableState.update { it.copy(isBusy = false, message = error.message ?: "Could not verify the code.") }
                }
        }
    }

    fun backToEmail() {
        mutableState.value = AuthUiState(step = AuthStep.Email)
    }

    /**
     * Returns the Job so callers can wait; the state resets to Email only after repository.logout
     * returns.
     */
    fun logout(): Job = viewModelScope.launch {
        mutableState.update { it.copy(isBusy = true) }
        repository.logout()
        mutableState.value = AuthUiState(step = AuthStep.Email)
    }
}
