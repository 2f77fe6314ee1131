package com.telnerex.android.core

/** existing followed by the items of page whose id is in neither list yet. */
fun <T, K> appendDistinctById(existing: List<T>, page: List<T>, id: (T) -> K): List<T> {
    val seen = existing.mapTo(HashSet()) { id(it) }
    return existing + page.filter { seen.add(id(it)) }
}
