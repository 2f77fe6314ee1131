/*
 * Shows saved words and saved expressions as full-screen pages the user swipes through sideways,
 * using the lists already loaded into SavedUiState. Each public screen finds the opened item's
 * index by id and passes the list size and paging flags to DetailPager. DetailPager shows a
 * spinner for an empty list and otherwise a HorizontalPager that calls onLoadMore as the user
 * nears the end. Each page is a scrolling column with a width limit. It has a title that speaks
 * its text, a definition line, and a ContextCard that bolds each case-insensitive match of the
 * highlight term in the context sentence.
 */
package com.telnerex.android.ui.saved

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telnerex.android.data.Expression
import com.telnerex.android.data.SavedWord
import com.telnerex.android.feature.saved.SavedUiState
import com.telnerex.android.ui.common.rememberSystemSpeaker
import com.telnerex.android.ui.theme.DexColors

@Composable
fun WordDetailScreen(id: String, state: SavedUiState, onBack: () -> Unit, onLoadMore: () -> Unit) {
    val words = state.words.items
    // indexOfFirst returns -1 when the id is not among the loaded words, and coerceAtLeast(0)
    // turns that into the first page rather than a negative start page.
    val initial = words.indexOfFirst { it.id == id }.coerceAtLeast(0)
    // The page lambda indexes words by page number, which stays in range because the page count
    // comes from the same list's size.
    DetailPager(words.size, initial, state.words.hasMore, state.words.isLoading, onBack, onLoadMore) { index ->
        WordDetail(words[index])
    }
}

@Composable
fun ExpressionDetailScreen(id: String, state: SavedUiState, onBack: () -> Unit, onLoadMore: () -> Unit) {
    val expressions = state.expressions.items
    // As on the word screen, an id that is not loaded opens the first expression.
    val initial = expressions.indexOfFirst { it.id == id }.coerceAtLeast(0)
    DetailPager(expressions.size, initial, state.expressions.hasMore, state.expressions.isLoading, onBack, onLoadMore) { index ->
        ExpressionDetail(expressions[index])
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun DetailPager(
    size: Int,
    initial: Int,
    hasMore: Boolean,
    loading: Boolean,
    onBack: () -> Unit,
    onLoadMore: () -> Unit,
    page: @Composable (Int) -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { inner ->
        if (size == 0) {
            // With no items there is nothing to page through, so a centered spinner takes the
            // pager's place.
            Box(Modifier.fillMaxSize().padding(inner), Alignment.Center) { CircularProgressIndicator() }
        } else {
            // The initial page is used only when the state is first created. pageCount is a
            // lambda, so a list that grows after onLoadMore extends the pager without new state.
            val pager = rememberPagerState(initial, pageCount = { size })
            // Request the next batch once the user is within eight pages of the end.
            LaunchedEffect(pager.currentPage, size, hasMore, loading) {
                // Example: with 20 items loaded, reaching page 12 (20 - 8) calls onLoadMore. While
                // loading is true the call is skipped, and a new size reruns the effect with a
                // later threshold. With fewer than 8 items the threshold is negative, so page 0
                // already asks for more.
                if (hasMore && !loading && pager.currentPage >= size - 8) onLoadMore()
            }
            // key = { it } keys each page by its index, so a page's identity follows its position
            // in the list, not the item's id.
            HorizontalPager(state = pager, modifier = Modifier.fillMaxSize().padding(inner), key = { it }) { page(it) }
        }
    }
}

@Composable
private fun WordDetail(word: SavedWord) {
    val speak = rememberSystemSpeaker("telnerex-word")
    DetailColumn {
        EntryTitle(word.displayText) { speak(word.displayText) }
        // Blank IPA values are dropped and each kept value is wrapped by ipa. When both exist they
        // are joined by three spaces, as in "US /x/   UK /y/". With neither, the string stays
        // empty and no line is drawn.
        val pronunciation = buildString {
            word.phonetics?.ipaUs?.takeIf { it.isNotBlank() }?.let { append("US ${ipa(it)}") }
            word.phonetics?.ipaUk?.takeIf { it.isNotBlank() }?.let {
                // The separator is added only when a US part came first, so a UK-only word has no
                // leading spaces.
                if (isNotEmpty()) append("   ")
                append("UK ${ipa(it)}")
            }
        }
        if (pronunciation.isNotEmpty()) {
            Text(pronunciation, Modifier.padding(top = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        val pos = MaterialTheme.colorScheme.onSurfaceVariant
        val part = word.partOfSpeech?.takeIf { it.isNotBlank() }
        val native = word.nativeDefinition?.takeIf { it.isNotBlank() }
        Text(
            buildAnnotatedString {
                // The part of speech is lowercased, set in italics in the muted color and followed
                // by a space, so "Noun" prints as "noun " before the English definition. A
                // non-blank native definition follows after one space.
                if (part != null) withStyle(SpanStyle(color = pos, fontStyle = FontStyle.Italic)) { append("${part.lowercase()} ") }
                append(word.englishDefinition)
                if (native != null) append(" $native")
            },
            Modifier.padding(top = 32.dp),
            fontSize = 18.sp,
            lineHeight = 30.sp,
        )
        // ContextCard returns early on a blank contextText, so words without a sentence show no
        // card.
        ContextCard(word.contextText, word.surfaceText, word.contextualExplanation)
        word.detectedExpression?.let { expression ->
            val base = expression.baseForm?.takeIf { it.isNotBlank() } ?: expression.text
            val explanation = expression.explanation?.takeIf { it.isNotBlank() }
            Text(
                buildString {
                    append(base)
                    if (explanation != null) append(" $explanation")
                },
                Modifier.padding(top = 24.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun ExpressionDetail(expression: Expression) {
    val speak = rememberSystemSpeaker("telnerex-expression")
    DetailColumn {
        EntryTitle(expression.displayText) { speak(expression.displayText) }
        val native = expression.nativeDefinition?.takeIf { it.isNotBlank() }
        Text(
            buildString {
                append(expression.primaryDefinition)
                if (native != null) append(" $native")
            },
            Modifier.padding(top = 32.dp),
            fontSize = 18.sp,
            lineHeight = 30.sp,
        )
        // A null context becomes empty, so the card is skipped. The general explanation is used
        // only when the contextual one is null. A blank contextual explanation is kept and then
        // hidden by ContextCard's blank check.
        ContextCard(
            context = expression.context.orEmpty(),
            highlight = expression.highlightText,
            explanation = expression.contextualExplanation ?: expression.explanation,
        )
    }
}

@Composable
private fun DetailColumn(content: @Composable ColumnScope.() -> Unit) {
    Box(Modifier.fillMaxSize(), Alignment.TopCenter) {
        // widthIn caps the column at 720dp on wide screens while the outer Box centers it.
        // verticalScroll comes before padding, so the padding scrolls with the content.
        Column(
            Modifier.fillMaxWidth().widthIn(max = 720.dp).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}

@Composable
private fun EntryTitle(text: String, onSpeak: () -> Unit) {
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
        // Tapping the title and tapping the speaker icon both call onSpeak. weight(1f) lets a long
        // title wrap while the icon stays at the row's end.
        Text(text, Modifier.weight(1f).clickable(onClick = onSpeak), fontSize = 34.sp, fontWeight = FontWeight.Bold, lineHeight = 42.sp)
        IconButton(onSpeak) { Icon(Icons.Filled.VolumeUp, null) }
    }
}

@Composable
private fun ContextCard(context: String, highlight: String, explanation: String) {
    // A blank context exits before any layout, so the card and its explanation are hidden
    // together.
    if (context.isBlank()) return
    Column(
        Modifier.fillMaxWidth().padding(top = 24.dp)
            .background(DexColors.ContextSurface, RoundedCornerShape(10.dp))
            .padding(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(highlighted(context, highlight), lineHeight = 25.sp)
        if (explanation.isNotBlank()) {
            Text(explanation, Modifier.padding(top = 12.dp), color = DexColors.Secondary, lineHeight = 23.sp)
        }
    }
}

/**
 * Copies text with each case-insensitive match of term bolded in the highlight color, keeping the
 * text's own casing. Example: "Run, run!" with term "run" gives bold "Run", plain ", ", bold "run"
 * and plain "!". A blank term returns the text unstyled; an empty term would otherwise match at
 * the same index forever.
 */
private fun highlighted(text: String, term: String) = buildAnnotatedString {
    if (term.isBlank()) { append(text); return@buildAnnotatedString }
    var index = 0
    while (index < text.length) {
        val found = text.indexOf(term, index, ignoreCase = true)
        if (found < 0) { append(text.substring(index)); break }
        append(text.substring(index, found))
        withStyle(SpanStyle(color = DexColors.Highlight, fontWeight = FontWeight.Bold)) {
            append(text.substring(found, found + term.length))
        }
        // The search resumes after the end of the match, so overlapping occurrences are never
        // highlighted twice.
        index = found + term.length
    }
}

/**
 * Trims whitespace and then any slashes already present before wrapping once, so " /abc/ " and
 * "abc" both become "/abc/".
 */
private fun ipa(value: String) = "/" + value.trim().trim('/') + "/"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DetailTopBar(onBack: () -> Unit) {
    TopAppBar(
        title = {},
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        },
    )
}

@Composable
internal fun PronounceButton(onPronounce: () -> Unit) {
    IconButton(onClick = onPronounce) {
        Icon(Icons.AutoMirrored.Filled.VolumeUp, contentDescription = "Pronounce")
    }
}
