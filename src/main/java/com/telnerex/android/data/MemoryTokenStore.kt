/*
 * Holds tokens in a single field, so nothing outlives this object.
 */
package com.telnerex.android.data

/** In-memory token store. */
class MemoryTokenStore(
    initial: AuthTokens? = null,
) : TokenStore {
    /**
     * Volatile makes writes visible to reads on other threads.
     */
    @Volatile private var value: AuthTokens? = initial

    override fun read(): AuthTokens? = value

    override fun write(tokens: AuthTokens) {
        value = tokens
    }

    override fun clear() {
        value = null
    }
}
