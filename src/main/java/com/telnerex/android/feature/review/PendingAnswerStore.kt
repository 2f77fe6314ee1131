/*
 * Contract for a per-account queue of pending answers, removed by answer id.
 */
package com.telnerex.android.feature.review

interface PendingAnswerStore {
    fun useAccount(email: String)
    fun add(answer: PendingAnswer)
    fun all(): List<PendingAnswer>
    fun remove(answerId: String)
}
