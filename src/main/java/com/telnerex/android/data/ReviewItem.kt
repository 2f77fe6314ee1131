/*
 * Models one review card decoded from JSON with snake_case keys, where most fields are optional
 * with defaults, and derives display text from them. Each computed property picks the first
 * non-blank text among several optional fields and falls back to a required field, so it always
 * yields a string.
 */
package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only itemId, sourceType, sourceName, expression, definition and attemptId lack defaults, so JSON
 * missing any of them fails to decode; countsTowardGoal defaults to true.
 */
@Serializable
data class ReviewItem(
  @SerialName("item_id") val itemId: String,
  @SerialName("source_type") val sourceType: String,
  @SerialName("source_name") val sourceName: String,
  val expression: String,
  @SerialName("prompt_text") val promptText: String? = null,
  val headword: String? = null,
  @SerialName("entry_text") val entryText: String? = null,
  val definition: String,
  @SerialName("primary_definition") val primaryDefinition: String? = null,
  @SerialName("native_definition") val nativeDefinition: String? = null,
  @SerialName("part_of_speech") val partOfSpeech: String? = null,
  val variants: List<String> = emptyList(),
  val phonetics: Phonetics? = null,
  val audio: Map<String, String?>? = null,
  @SerialName("context_text") val contextText: String? = null,
  val notes: String? = null,
  val explanation: String? = null,
  @SerialName("contextual_explanation") val contextualExplanation: String? = null,
  @SerialName("general_definition") val generalDefinition: String? = null,
  @SerialName("general_usage") val generalUsage: String? = null,
  @SerialName("base_phrase") val basePhrase: String? = null,
  @SerialName("base_form") val baseForm: String? = null,
  @SerialName("canonical_text") val canonicalText: String? = null,
  @SerialName("surface_text") val surfaceText: String? = null,
  @SerialName("selected_text") val selectedText: String? = null,
  val context: String? = null,
  @SerialName("attempt_id") val attemptId: String,
  @SerialName("counts_toward_goal") val countsTowardGoal: Boolean = true,
) {
  // Blank strings count as absent; for example, promptText "  " with baseForm "run" yields "run".
  val prompt: String
    get() =
      promptText?.takeIf { it.isNotBlank() }
        ?: baseForm?.takeIf { it.isNotBlank() }
        ?: basePhrase?.takeIf { it.isNotBlank() }
        ?: expression

  val example: String
    get() =
      if (sourceType == "expression") {
        // Only a sourceType of exactly "expression" uses context and then explanation; contextText
        // and notes are ignored here.
        context?.takeIf { it.isNotBlank() }
          ?: explanation?.takeIf { it.isNotBlank() }
          ?: expression
      } else {
        // Every other source type, unknown ones included, tries contextText, notes, explanation,
        // then expression.
        contextText?.takeIf { it.isNotBlank() }
          ?: notes?.takeIf { it.isNotBlank() }
          ?: explanation?.takeIf { it.isNotBlank() }
          ?: expression
      }

  // Falls back to the required definition; nativeDefinition is never consulted.
  val revealedDefinition: String
    get() =
      primaryDefinition?.takeIf { it.isNotBlank() }
        ?: generalDefinition?.takeIf { it.isNotBlank() }
        ?: generalUsage?.takeIf { it.isNotBlank() }
        ?: definition

  // Null when audio is null, lacks the "us" key, or maps it to null; no other key is read.
  val audioUs: String?
    get() = audio?.get("us")
}
