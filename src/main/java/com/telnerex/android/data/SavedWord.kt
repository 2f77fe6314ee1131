/*
 * Holds one saved word as a serializable record, mapping snake_case keys onto properties and
 * picking the text to display.
 */
package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys take the defaults below, so decoding needs only id, surface_text and
 * english_definition.
 */
@Serializable
data class SavedWord(
    val id: String,
    @SerialName("surface_text")
    val surfaceText: String,
    @SerialName("base_form")
    val baseForm: String? = null,
    @SerialName("part_of_speech")
    val partOfSpeech: String? = null,
    val phonetics: Phonetics? = null,
    @SerialName("english_definition")
    val englishDefinition: String,
    @SerialName("native_definition")
    val nativeDefinition: String? = null,
    @SerialName("contextual_explanation")
    val contextualExplanation: String = "",
    @SerialName("context_text")
    val contextText: String = "",
    @SerialName("detected_expression")
    val detectedExpression: DetectedExpression? = null,
    val source: SavedItemSource? = null,
    val level: Int = 1
) {
    /**
     * A blank or null base form falls back to surfaceText; " run " shows as "run".
     */
    val displayText: String
        get() = baseForm?.trim()?.takeIf { it.isNotEmpty() } ?: surfaceText
}
