/*
 * Keeps queued review answers in private SharedPreferences, as one JSON list per account.
 * useAccount must run first, because until it sets the key, reads return an empty list and writes
 * are dropped. add and remove rewrite the whole list through all() and save(), and synchronization
 * keeps those read-modify-write steps from interleaving.
 */
package com.telnerex.android.feature.review

import android.content.Context
import com.telnerex.android.data.apiJson
import kotlinx.serialization.encodeToString
import java.security.MessageDigest

class AndroidPendingAnswerStore(context: Context) : PendingAnswerStore {
    private val preferences = context.getSharedPreferences("telnerex_review_pending", Context.MODE_PRIVATE)
    private var accountKey: String? = null

    @Synchronized
    override fun useAccount(email: String) {
        // Trimming and lowercasing first makes addresses that differ only in case or surrounding
        // spaces hash to the same key.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(email.trim().lowercase().encodeToByteArray())
        accountKey = KEY_PREFIX + digest.joinToString("") { "%02x".format(it) }
        // Clears the list under the old shared key, so no account ever reads it.
        preferences.edit().remove(LEGACY_KEY).apply()
    }

    @Synchronized
    override fun add(answer: PendingAnswer) {
        // Drops any entry with the same answerId and then appends the new one, so each id appears
        // once and the newest copy is last.
        save(all().filterNot { it.request.answerId == answer.request.answerId } + answer)
    }

    @Synchronized
    override fun all(): List<PendingAnswer> {
        val key = accountKey ?: return emptyList()
        // Unparseable stored JSON yields an empty list instead of an exception, and the next save
        // overwrites it.
        return runCatching {
            apiJson.decodeFromString<List<PendingAnswer>>(
                preferences.getString(key, "[]") ?: "[]",
            )
        }.getOrDefault(emptyList())
    }

    @Synchronized
    override fun remove(answerId: String) {
        save(all().filterNot { it.request.answerId == answerId })
    }

    private fun save(value: List<PendingAnswer>) {
        val key = accountKey ?: return
        preferences.edit().putString(
            key,
            apiJson.encodeToString(value),
        ).apply()
    }

    private companion object {
        const val KEY_PREFIX = "answers_"
        const val LEGACY_KEY = "answers"
    }
}
