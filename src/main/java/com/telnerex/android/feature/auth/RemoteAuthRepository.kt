/*
 * Implements AuthRepository by passing each call on to TelneRexApi, except the session check,
 * which only asks TokenStore whether a token is stored.
 */
package com.telnerex.android.feature.auth

import com.telnerex.android.data.ApiException
import com.telnerex.android.data.TelneRexApi
import com.telnerex.android.data.TokenStore
import com.telnerex.android.data.UserInfo

class RemoteAuthRepository(
    private val api: TelneRexApi,
    private val tokens: TokenStore,
) : AuthRepository {
    /**
     * True whenever read() returns any token, without asking the server whether that token still
     * works.
     */
    override fun hasStoredSession(): Boolean = tokens.read() != null
    override suspend fun currentUser(): UserInfo = api.getMe()
    override suspend fun requestOtp(email: String) {
        api.requestOtp(email)
    }
    @Throws(ApiException::class)
    override suspend fun verifyOtp(email: String, code: String): UserInfo = api.verifyOtp(email, code)
    override suspend fun logout() {
        api.logout()
    }
}
