/*
 * Holds one saved expression decoded from JSON with snake_case keys and derives three display
 * strings from it. Each derived string takes the first candidate that is non-blank after trimming,
 * in a fixed order.
 */
package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and phrase lack defaults, so JSON decoding requires them; missing optional keys become
 * null, explanation becomes empty and level becomes 1.
 */
@Serializable
data class Expression(
    val id: String,
    val phrase: String,
    @SerialName("canonical_text")
    val canonicalText: String? = null,
    @SerialName("base_phrase")
    val basePhrase: String? = null,
    @SerialName("base_form")
    val baseForm: String? = null,
    val type: String? = null,
    val explanation: String = "",
    @SerialName("contextual_explanation")
    val contextualExplanation: String? = null,
    @SerialName("general_definition")
    val generalDefinition: String? = null,
    @SerialName("native_definition")
    val nativeDefinition: String? = null,
    @SerialName("general_usage")
    val generalUsage: String? = null,
    @SerialName("surface_text")
    val surfaceText: String? = null,
    @SerialName("selected_text")
    val selectedText: String? = null,
    val context: String? = null,
    val source: SavedItemSource? = null,
    val level: Int = 1
) {
    /**
     * If baseForm is "  " and basePhrase is "run out", the result is "run out"; phrase is returned
     * untrimmed.
     */
    val displayText: String
        get() = baseForm?.trim()?.takeIf { it.isNotEmpty() }
            ?: basePhrase?.trim()?.takeIf { it.isNotEmpty() }
            ?: canonicalText?.trim()?.takeIf { it.isNotEmpty() }
            ?: phrase

    /**
     * The final fallback, explanation, can itself be empty.
     */
    val primaryDefinition: String
        get() = generalDefinition?.trim()?.takeIf { it.isNotEmpty() }
            ?: generalUsage?.trim()?.takeIf { it.isNotEmpty() }
            ?: explanation

    /**
     * Falls back from surfaceText to selectedText to phrase.
     */
    val highlightText: String
        get() = surfaceText?.trim()?.takeIf { it.isNotEmpty() }
            ?: selectedText?.trim()?.takeIf { it.isNotEmpty() }
            ?: phrase
}
