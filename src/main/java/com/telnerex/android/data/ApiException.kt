package com.telnerex.android.data

/** A failed call, with the server's message and the HTTP status when there was one. */
class ApiException(message: String, val code: Int? = null) : Exception(message)
