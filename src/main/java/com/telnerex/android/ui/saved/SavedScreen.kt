/*
 * Draws the saved-items screen: a header with a review button, a Words/Expressions tab strip, and
 * for the chosen tab a searchable, pull-to-refresh, paged list whose rows swipe left to reveal a
 * delete action. Data comes from SavedUiState and user actions go to SavedViewModel, so these
 * composables hold only view state: the chosen tab, the snackbar host and each row's drag
 * position. SavedCollection is generic over the item type. From the PageState flags it picks a
 * skeleton, an offline message, an empty message or the list. The list's footer drives paging by
 * calling onLoadMore once it is reached.
 */
package com.telnerex.android.ui.saved

import androidx.compose.animation.core.exponentialDecay
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.gestures.animateTo
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telnerex.android.data.Expression
import com.telnerex.android.data.SavedWord
import com.telnerex.android.feature.saved.PageState
import com.telnerex.android.feature.saved.SavedUiState
import com.telnerex.android.feature.saved.SavedViewModel
import com.telnerex.android.ui.theme.DexColors
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

@Composable
fun SavedScreen(
    state: SavedUiState,
    viewModel: SavedViewModel,
    onOpenWord: (SavedWord) -> Unit,
    onOpenExpression: (Expression) -> Unit,
    onOpenReview: () -> Unit
) {
    // rememberSaveable keeps the chosen tab across configuration changes; Words is shown first.
    var tab by rememberSaveable { mutableStateOf(SavedTab.Words) }
    val snackbarHost = remember { SnackbarHostState() }
    // Keyed on the message, so each new message shows once. showSnackbar suspends until the
    // snackbar is gone, and only then is clearMessage called. If the message changes while one is
    // showing, the effect restarts with the new message and skips clearMessage for the old one.
    LaunchedEffect(state.message) {
        state.message?.let { snackbarHost.showSnackbar(it); viewModel.clearMessage() }
    }
    Scaffold(
        topBar = {
            Column(Modifier.statusBarsPadding()) {
                Row(
                    Modifier.fillMaxWidth().padding(start = 20.dp, top = 16.dp, end = 14.dp, bottom = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("Saved", Modifier.weight(1f), fontSize = 30.sp, fontWeight = FontWeight.Bold)
                    ReviewEntryButton(onOpenReview)
                }
                SavedTabs(tab) { tab = it }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHost) },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        when (tab) {
            // Both tabs use SavedCollection and differ only in page state, texts and view-model
            // callbacks. Item ids become LazyColumn keys, so ids must be unique within each tab's
            // list or the list fails at runtime.
            SavedTab.Words -> SavedCollection(
                modifier = Modifier.padding(padding),
                state = state.words,
                query = state.words.query,
                searchPlaceholder = "Search words...",
                emptyTitle = "No saved words yet",
                onQueryChange = viewModel::setWordsQuery,
                onSearch = viewModel::searchWords,
                onRefresh = viewModel::refreshWords,
                onLoadMore = viewModel::loadMoreWords,
                itemKey = { it.id },
                row = { WordRow(it, { onOpenWord(it) }, { viewModel.deleteWord(it) }) }
            )
            SavedTab.Expressions -> SavedCollection(
                modifier = Modifier.padding(padding),
                state = state.expressions,
                query = state.expressions.query,
                searchPlaceholder = "Search phrases...",
                emptyTitle = "No saved expressions yet",
                onQueryChange = viewModel::setExpressionsQuery,
                onSearch = viewModel::searchExpressions,
                onRefresh = viewModel::refreshExpressions,
                onLoadMore = viewModel::loadMoreExpressions,
                itemKey = { it.id },
                row = { ExpressionRow(it, { onOpenExpression(it) }, { viewModel.deleteExpression(it) }) }
            )
        }
    }
}

@Composable
private fun SavedTabs(tab: SavedTab, onSelect: (SavedTab) -> Unit) {
    // The full-width 1dp divider is drawn first, so each tab's underline, drawn later inside the
    // same Box, paints over it.
    Box(Modifier.fillMaxWidth().height(44.dp)) {
        Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(1.dp).background(DexColors.Divider))
        Row(
            Modifier.fillMaxSize().padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(32.dp)
        ) {
            // Tabs appear in SavedTab declaration order. Only Words has its own label; every other
            // entry shows "Expressions". IntrinsicSize.Min makes each tab box as wide as its
            // label, so the underline matches the text, not the whole row.
            SavedTab.entries.forEach { selectedTab ->
                Box(Modifier.width(IntrinsicSize.Min).fillMaxHeight().clickable { onSelect(selectedTab) }) {
                    Text(
                        if (selectedTab == SavedTab.Words) "Words" else "Expressions",
                        Modifier.padding(top = 12.dp),
                        fontSize = 14.sp,
                        fontWeight = if (tab == selectedTab) FontWeight.SemiBold else FontWeight.Normal,
                        color = if (tab == selectedTab) MaterialTheme.colorScheme.onBackground else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // Unselected tabs get a transparent underline rather than none, so every tab
                    // keeps the same layout.
                    Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(1.dp).background(if (tab == selectedTab) MaterialTheme.colorScheme.onBackground else Color.Transparent))
                }
            }
        }
    }
}

@Composable
private fun ReviewEntryButton(onClick: () -> Unit) {
    // A 99dp corner radius is more than half the 36dp height, so the background is a full pill.
    // clickable sits after background and before padding, so the touch area covers the whole pill.
    Row(
        Modifier.height(36.dp).background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f), RoundedCornerShape(99.dp)).clickable(onClick = onClick).padding(start = 12.dp, end = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) { Text("Review", fontSize = 13.sp, fontWeight = FontWeight.Medium); Icon(Icons.Default.VideoLibrary, "Review", Modifier.size(21.dp)) }
}

@Composable
private fun <T> SavedCollection(
    modifier: Modifier, state: PageState<T>, query: String, searchPlaceholder: String, emptyTitle: String,
    onQueryChange: (String) -> Unit, onSearch: () -> Unit, onRefresh: () -> Unit, onLoadMore: () -> Unit, itemKey: (T) -> Any, row: @Composable (T) -> Unit
) {
    Column(modifier.fillMaxSize()) {
        SavedSearch(query, searchPlaceholder, onQueryChange, onSearch)
        // The refresh indicator shows only for a reload of a list that already has items. A first
        // load shows the skeleton instead, and an empty reload falls through to the offline or
        // empty message.
        PullToRefreshBox(state.isLoading && state.hasLoaded && state.items.isNotEmpty(), onRefresh, Modifier.fillMaxSize()) {
            // Order decides the result: a first load wins. The offline message needs both a failed
            // first load and no items. Only after that does an empty list read as "nothing saved"
            // or "no results".
            when {
                state.isLoading && !state.hasLoaded -> SavedSkeleton()
                state.initialLoadFailed && state.items.isEmpty() -> EmptyState("You're offline", "Check your connection and try again.", onRefresh)
                // The wording comes from appliedQuery, not the typed query, so the message names
                // the search behind the results. For example, an applied query "cat" shows No
                // results for “cat” with "Try another search." and no Retry button.
                state.items.isEmpty() -> EmptyState(if (state.appliedQuery.isBlank()) emptyTitle else "No results for “${state.appliedQuery}”", if (state.appliedQuery.isBlank()) "Collect new items on TelneRex Web and they'll appear here." else "Try another search.", null)
                else -> LazyColumn(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
                    items(state.items, key = itemKey) { item -> row(item) }
                    // Footer: shows paging progress or a retry, and asks for the next page once reached
                    item {
                        when {
                            state.isLoading -> LoadingFooter()
                            state.loadMoreFailed -> RetryFooter(onLoadMore)
                            // The footer is composed only when the user scrolls to the end of the
                            // list. Keying on items.size re-arms the request for each newly added
                            // page. The loading and failure branches come first, so no request
                            // starts during a load, and after a failure paging resumes only
                            // through Retry.
                            state.hasMore -> LaunchedEffect(state.items.size) { onLoadMore() }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SavedSearch(query: String, placeholder: String, onChange: (String) -> Unit, onSearch: () -> Unit) {
    // The field is fully controlled: it shows query from the state and reports edits through
    // onChange. A search runs only on the keyboard's Search action or on clearing, not on each
    // keystroke. remember(onSearch) rebuilds the keyboard actions only when the callback changes.
    BasicTextField(
        query,
        onChange,
        Modifier.fillMaxWidth().padding(start = 20.dp, top = 19.dp, end = 20.dp, bottom = 6.dp),
        textStyle = TextStyle(color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Search),
        keyboardActions = remember(onSearch) { KeyboardActions(onSearch = { onSearch() }) },
        singleLine = true,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.onBackground)
    ) { inner ->
        Row(
            Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(24.dp)).padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.Search, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            // The placeholder sits under the inner text field in the same Box and shows only while
            // the query is empty.
            Box(Modifier.weight(1f)) { if (query.isEmpty()) Text(placeholder, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp); inner() }
            // Clearing empties the text and calls onSearch right away, so the blank query applies
            // without pressing Search.
            if (query.isNotEmpty()) Icon(Icons.Default.Close, "Clear", Modifier.size(14.dp).clickable { onChange(""); onSearch() }, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Shows the display text on one line, then a muted italic lowercased part of speech, the English
 * definition and a non-blank native definition, cut to two lines. Opening and swipe-to-delete come
 * from SwipeDeleteRow.
 */
@Composable
internal fun WordRow(word: SavedWord, onOpen: () -> Unit, onDelete: () -> Unit) = SwipeDeleteRow(onOpen, onDelete) {
    Column(Modifier.fillMaxWidth().padding(top = 20.dp)) {
        Text(word.displayText, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Spacer(Modifier.height(10.dp))
        Text(buildAnnotatedString {
            word.partOfSpeech?.takeIf { it.isNotBlank() }?.let { pos -> withStyle(SpanStyle(color = MaterialTheme.colorScheme.onSurfaceVariant, fontStyle = FontStyle.Italic)) { append(pos.lowercase()); append(" ") } }
            append(word.englishDefinition)
            word.nativeDefinition?.takeIf { it.isNotBlank() }?.let { append(" "); append(it) }
        }, lineHeight = 20.sp, maxLines = 2)
        Spacer(Modifier.height(20.dp)); HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.16f))
    }
}

/**
 * Same layout as WordRow but with no part of speech. A blank native definition is skipped along
 * with its separating space.
 */
@Composable
internal fun ExpressionRow(expression: Expression, onOpen: () -> Unit, onDelete: () -> Unit) = SwipeDeleteRow(onOpen, onDelete) {
    Column(Modifier.fillMaxWidth().padding(top = 20.dp)) {
        Text(expression.displayText, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Spacer(Modifier.height(10.dp))
        Text(buildString { append(expression.primaryDefinition); expression.nativeDefinition?.takeIf { it.isNotBlank() }?.let { append(" "); append(it) } }, lineHeight = 20.sp, maxLines = 2)
        Spacer(Modifier.height(20.dp)); HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.16f))
    }
}

@Composable
private fun SwipeDeleteRow(onOpen: () -> Unit, onDelete: () -> Unit, content: @Composable () -> Unit) {
    // revealWidth is both the delete panel's width and the drag distance to the Revealed anchor,
    // so a fully revealed row uncovers exactly the panel.
    val revealWidth = 80.dp
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // The state is rebuilt when density changes because the velocity threshold converts 125dp to
    // pixels. With a 0.5 positional threshold at density 2, the anchors are 0 and -160px: a slow
    // release at -90px settles on Revealed, while one at -70px snaps back to Closed.
    // confirmValueChange accepts every move.
    val swipeState = remember(density) {
        AnchoredDraggableState(
            initialValue = SwipeRevealValue.Closed,
            positionalThreshold = { distance -> distance * 0.5f },
            velocityThreshold = { with(density) { 125.dp.toPx() } },
            snapAnimationSpec = spring(),
            decayAnimationSpec = exponentialDecay(),
            confirmValueChange = { true }
        )
    }
    // Anchors are rebuilt on each composition and applied in SideEffect after it commits, so they
    // follow density changes. Revealed is negative because the content slides left.
    val anchors = DraggableAnchors {
        SwipeRevealValue.Closed at 0f
        SwipeRevealValue.Revealed at with(density) { -revealWidth.toPx() }
    }
    SideEffect { swipeState.updateAnchors(anchors) }
    Box(Modifier.fillMaxWidth()) {
        // The delete panel lies under the content at the row's right end. matchParentSize gives it
        // the row's height, and it is seen only where the content has slid away.
        Box(Modifier.matchParentSize(), contentAlignment = Alignment.CenterEnd) {
            Column(
                Modifier
                    .width(revealWidth)
                    .fillMaxHeight()
                    .background(Color(0xFFFF3B30))
                    .clickable(onClick = onDelete),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    Icons.Default.Delete,
                    contentDescription = null,
                    Modifier.size(22.dp),
                    tint = Color.White
                )
                Spacer(Modifier.height(4.dp))
                Text("Delete", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            }
        }
        // offset reads the drag position in the layout phase. The value can be NaN until anchors
        // are set, and NaN is treated as 0. The background after offset covers the panel while the
        // row is closed, and the click moves with the content.
        Box(
            Modifier
                .fillMaxWidth()
                .offset { IntOffset((swipeState.offset.takeUnless { it.isNaN() } ?: 0f).roundToInt(), 0) }
                .anchoredDraggable(swipeState, Orientation.Horizontal)
                .background(MaterialTheme.colorScheme.background)
                .clickable {
                    // A tap on a revealed row closes it instead of opening the item
                    if (swipeState.currentValue == SwipeRevealValue.Revealed) {
                        // animateTo suspends, so it runs in the scope remembered by this row.
                        scope.launch { swipeState.animateTo(SwipeRevealValue.Closed) }
                    } else {
                        onOpen()
                    }
                }
        ) { content() }
    }
}

@Composable
private fun EmptyState(title: String, subtitle: String, onRetry: (() -> Unit)? = null) {
    // A null onRetry hides the Retry button. Of this file's calls, only the offline state passes
    // one.
    Column(Modifier.fillMaxSize().padding(32.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(10.dp)); Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant)
        onRetry?.let { TextButton(onClick = it) { Text("Retry") } }
    }
}

@Composable
private fun SavedSkeleton() = Column(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
    // Seven placeholder rows, each with a 42% and an 82% wide bar, stand in for a title and a
    // definition line during the first load.
    repeat(7) { Column(Modifier.fillMaxWidth().padding(vertical = 20.dp)) { Box(Modifier.fillMaxWidth(0.42f).height(20.dp).clip(RoundedCornerShape(5.dp)).background(MaterialTheme.colorScheme.surfaceVariant)); Spacer(Modifier.height(12.dp)); Box(Modifier.fillMaxWidth(0.82f).height(15.dp).clip(RoundedCornerShape(5.dp)).background(MaterialTheme.colorScheme.surfaceVariant)) } }
}

@Composable
internal fun LoadingFooter() = Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp) }

/**
 * SavedCollection shows this when loading a later page failed; pressing it calls onLoadMore
 * directly.
 */
@Composable
internal fun RetryFooter(onRetry: () -> Unit) = Box(Modifier.fillMaxWidth(), Alignment.Center) { TextButton(onClick = onRetry) { Text("Retry") } }

@Composable
internal fun RetryButton(onRetry: () -> Unit) {
    TextButton(onClick = onRetry) {
        Text("Retry")
    }
}

// Shown at the end of the list when loading the next page failed.
@Composable
internal fun LoadMoreRetryButton(onRetry: () -> Unit) {
    TextButton(onClick = onRetry) {
        Text("Couldn't load more. Retry")
    }
}
