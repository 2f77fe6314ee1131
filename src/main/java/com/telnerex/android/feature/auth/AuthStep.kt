/*
 * Steps of the sign-in flow; Otp keeps the email the code went to, Authenticated the user.
 */
package com.telnerex.android.feature.auth

import com.telnerex.android.data.UserInfo

sealed interface AuthStep {
    data object Booting : AuthStep
    data object Email : AuthStep
    data class Otp(val email: String) : AuthStep
    data class Authenticated(val user: UserInfo) : AuthStep
}
