/*
 * Keeps the access and refresh tokens in a private preferences file, so read after a relaunch
 * returns what write last stored, until clear removes both keys.
 */
package com.telnerex.android.data

import android.content.Context

/** Keeps the tokens in SharedPreferences, so a new launch starts signed in. */
class AndroidTokenStore(context: Context) : TokenStore {
    private val preferences = context.getSharedPreferences("telnerex_auth", Context.MODE_PRIVATE)

    /**
     * Without an access token this returns null even if a refresh token is still stored; a missing
     * refresh token reads back as null.
     */
    override fun read(): AuthTokens? =
        preferences.getString(KEY_ACCESS, null)?.let { AuthTokens(it, preferences.getString(KEY_REFRESH, null)) }

    override fun write(tokens: AuthTokens) {
        preferences.edit().putString(KEY_ACCESS, tokens.accessToken).putString(KEY_REFRESH, tokens.refreshToken).apply()
    }

    override fun clear() {
        preferences.edit().remove(KEY_ACCESS).remove(KEY_REFRESH).apply()
    }

    private companion object {
        const val KEY_ACCESS = "access_token"
        const val KEY_REFRESH = "refresh_token"
    }
}
