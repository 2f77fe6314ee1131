/*
 * Defines the sign-in operations the view model calls: stored-session check, code request and
 * verification, current-user lookup and logout.
 */
package com.telnerex.android.feature.auth

import com.telnerex.android.data.ApiException
import com.telnerex.android.data.UserInfo

interface AuthRepository {
    fun hasStoredSession(): Boolean

    suspend fun requestOtp(email: String)

    @Throws(ApiException::class)
    suspend fun verifyOtp(email: String, code: String): UserInfo

    suspend fun currentUser(): UserInfo

    suspend fun logout()
}
