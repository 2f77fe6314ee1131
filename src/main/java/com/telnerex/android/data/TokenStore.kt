package com.telnerex.android.data

/** Where the signed-in account's tokens are kept between calls. */
interface TokenStore {
    fun read(): AuthTokens?
    fun write(tokens: AuthTokens)
    fun clear()
}
