package com.telnerex.android.data

import kotlinx.serialization.json.Json

/** Keys the app does not know are skipped, so the server can add fields. */
val apiJson = Json { ignoreUnknownKeys = true }
