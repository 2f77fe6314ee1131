/*
 * Keeps pending answers in memory, with one list per trimmed, lowercased email.
 */
package com.telnerex.android.feature.review

class MemoryPendingAnswerStore : PendingAnswerStore {
    private val accounts = mutableMapOf<String, MutableList<PendingAnswer>>()
    /**
     * Answers added before useAccount is called go into the list under this key.
     */
    private var account = "__default__"
    /**
     * Creates an empty list the first time an account is read.
     */
    private val items get() = accounts.getOrPut(account) { mutableListOf() }

    override fun useAccount(email: String) {
        account = email.trim().lowercase()
    }

    override fun add(answer: PendingAnswer) {
        items.removeAll { it.request.answerId == answer.request.answerId }
        items += answer
    }
    override fun all(): List<PendingAnswer> = items.toList()
    override fun remove(answerId: String) {
        items.removeAll { it.request.answerId == answerId }
    }
}
