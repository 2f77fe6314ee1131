package com.telnerex.android.core

import java.net.URLEncoder

/** One page of a cursor-paged list: at most limit items, matching query, after cursor. */
data class CursorRequest(
    val limit: Int,
    val query: String?,
    val cursor: String?,
) {
    /** base with limit, then q and cursor when they are not blank, each encoded. */
    fun path(base: String): String = buildString {
        append("$base?limit=$limit")
        query?.trim()?.takeIf { it.isNotEmpty() }?.let { append("&q=${it.encode()}") }
        cursor?.takeIf { it.isNotBlank() }?.let { append("&cursor=${it.encode()}") }
    }

    private fun String.encode(): String = URLEncoder.encode(this, Charsets.UTF_8.name())
}
