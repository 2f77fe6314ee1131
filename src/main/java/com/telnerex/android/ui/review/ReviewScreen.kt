/*
 * Draws a review session from ReviewUiState and passes the user's taps to ReviewViewModel. The
 * screen itself holds only remembered flags. These say whether the example, the Reveal button, the
 * answer and the rating buttons are shown, whether a transition is running, and which transition
 * job is active. The Reveal and rating button contents get these flags and flip them, and an
 * effect keyed on the card's attemptId resets them for each card. Above the card sit a top bar
 * with progress and, outside the Error phase, a retry banner. The settings panel covers the whole
 * screen while it is open.
 */
package com.telnerex.android.ui.review

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telnerex.android.core.ReviewPolicy
import com.telnerex.android.data.ReviewRating
import com.telnerex.android.feature.review.ReviewPhase
import com.telnerex.android.feature.review.ReviewTheme
import com.telnerex.android.feature.review.ReviewUiState
import com.telnerex.android.feature.review.ReviewViewModel
import com.telnerex.android.ui.common.rememberSystemSpeaker
import kotlinx.coroutines.Job

/**
 * The daily review and extra review: one card at a time, Reveal, then a rating. The transition
 * flags are shared with RatingButtonsContent and ReviewScreenRevealButtonContent.
 */
@Composable
fun ReviewScreen(state: ReviewUiState, viewModel: ReviewViewModel, onBack: () -> Unit) {
    // This runs again on every recomposition, so a theme picked in settings recolors the screen as
    // soon as the preferences in state change.
    val palette = state.preferences.theme.palette()
    val haptics = LocalHapticFeedback.current
    // Coroutines started in this scope are cancelled when the screen leaves composition.
    val transitionScope = rememberCoroutineScope()
    // Remembered so the same player survives recompositions. It is handed to ReviewScreenOnDispose
    // when the screen leaves.
    val feedbackPlayer = remember { ReviewFeedbackPlayer() }
    // Set by the button contents while a reveal or rating runs, and cleared by the effect below
    // when the next card arrives.
    val isTransitioning = remember { mutableStateOf(false) }
    // These four start as they are for an unrevealed card: example and Reveal shown, answer and
    // ratings hidden.
    val contextVisible = remember { mutableStateOf(true) }
    val revealActionVisible = remember { mutableStateOf(true) }
    val answerVisible = remember { mutableStateOf(false) }
    val ratingActionsVisible = remember { mutableStateOf(false) }
    // The current transition coroutine, kept across recompositions so the button contents and
    // ReviewScreenOnDispose see the same job.
    val transitionJob = remember { mutableStateOf<Job?>(null) }
    // True while the settings panel is open. The settings button sets it, and Done in the panel
    // clears it.
    val showSettings = remember(calculation = ShowSettingsState)
    // Used both for auto-pronounce on a new card and for the speaker button beside the prompt.
    val speak = rememberSystemSpeaker("telnerex-review")
    // Keyed on Unit, so it is set up once on entry and its dispose runs once when the screen
    // leaves composition.
    DisposableEffect(Unit) { ReviewScreenOnDispose(feedbackPlayer, transitionJob) }

    // Null when there is no current card. The Reviewing branches then draw neither the card nor
    // the buttons.
    val item = state.currentItem
    // Each new card starts from its own state: a rating left isTransitioning set and the answer
    // hidden, so the flags are reset here rather than by the buttons.
    LaunchedEffect(item?.attemptId) {
        isTransitioning.value = false
        // The flags follow state.revealed, so a card that is already revealed when keyed in shows
        // its answer and ratings instead of Reveal.
        contextVisible.value = !state.revealed
        revealActionVisible.value = !state.revealed
        answerVisible.value = state.revealed
        ratingActionsVisible.value = state.revealed
        // This sits inside the attemptId effect, so the prompt is spoken once per new card.
        // Turning auto-pronounce on mid-card takes effect from the next card.
        if (item != null && state.preferences.autoPronounce) speak(item.prompt)
    }

    // The outer Box lets the confetti and the settings panel draw on top of the column.
    Box(Modifier.fillMaxSize().background(palette.background).systemBarsPadding()) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = ReviewScreenExitAction(state, viewModel, onBack)) {
                    Icon(Icons.Filled.Close, contentDescription = "Exit review", tint = palette.text)
                }
                Box(Modifier.weight(1f)) { ReviewProgress(state, palette) }
                IconButton(onClick = ReviewScreenShowSettings(showSettings)) {
                    Icon(Icons.Filled.Settings, contentDescription = "Review settings", tint = palette.text)
                }
            }
            val message = state.message
            // In the Error phase the message is shown in the centre with Try again, so the banner
            // is skipped there to avoid showing it twice.
            if (message != null && state.phase != ReviewPhase.Error) {
                TextButton(
                    onClick = ReviewScreenRetryPendingAction(viewModel),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        .background(palette.toastBackground, RoundedCornerShape(12.dp))
                        .border(1.dp, palette.toastBorder, RoundedCornerShape(12.dp)),
                ) { ReviewScreenRetryLabel(message, palette).run { invoke() } }
            }
            // Weight 1 gives the card area all the height left between the top bar, the banner and
            // the bottom buttons.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when (state.phase) {
                    // Empty shows the same spinner as Loading; no separate empty message is drawn.
                    ReviewPhase.Loading, ReviewPhase.Empty ->
                        CircularProgressIndicator(Modifier.align(Alignment.Center), color = palette.text)
                    // Falls back to a generic text when the state has no message. Try again goes
                    // through the start action.
                    ReviewPhase.Error -> CenteredMessage(state.message ?: "Could not load your review.", "Try again", palette, ReviewScreenStartAction(viewModel))
                    ReviewPhase.Completed -> CompletedContent(state, palette, viewModel)
                    // Reviewing with a null item leaves this area blank.
                    ReviewPhase.Reviewing -> if (item != null) {
                        Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // With fill = false, a long prompt can shrink without forcing its
                                // full width, so the speaker button stays on the row.
                                Text(item.prompt, Modifier.weight(1f, fill = false), color = palette.text, fontSize = 34.sp, fontWeight = FontWeight.Bold)
                                IconButton(onClick = ReviewScreenSpeakPrompt(speak, item)) { ReviewCardPronounceIcon(palette)() }
                            }
                            // The fades follow the local flags rather than state.revealed, so the
                            // button contents control when the example and answer change.
                            AnimatedVisibility(contextVisible.value, enter = fadeIn(), exit = fadeOut()) {
                                Text(item.example, Modifier.padding(top = 16.dp), color = palette.mutedText, fontSize = 17.sp)
                            }
                            AnimatedVisibility(answerVisible.value, enter = fadeIn(), exit = fadeOut()) {
                                Column(Modifier.padding(top = 16.dp)) {
                                    Text(item.revealedDefinition, color = palette.text, fontSize = 18.sp)
                                    // The native-language definition is drawn only when it is
                                    // present and not blank.
                                    item.nativeDefinition?.takeIf { it.isNotBlank() }?.let {
                                        Text(it, Modifier.padding(top = 8.dp), color = palette.mutedText)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The bottom buttons appear only while a card is under review.
            if (state.phase == ReviewPhase.Reviewing && item != null) {
                Box(Modifier.fillMaxWidth().padding(24.dp)) {
                    // Reveal and the ratings share one Box, so they overlap if both flags are true
                    // at the same moment.
                    if (revealActionVisible.value) {
                        // The trailing call invokes the content this returns; the same pattern is
                        // used for RatingButtonsContent below.
                        ReviewScreenRevealButtonContent(
                            palette, state, isTransitioning, state.preferences, haptics, transitionScope, contextVisible,
                            revealActionVisible, transitionJob, viewModel, answerVisible, ratingActionsVisible,
                        )()
                    }
                    if (ratingActionsVisible.value) {
                        RatingButtonsContent(
                            palette, state, isTransitioning, state.preferences, haptics, feedbackPlayer, transitionScope,
                            answerVisible, ratingActionsVisible, transitionJob, viewModel,
                        )()
                    }
                }
            }
        }
        // Drawn after the column so it appears on top; when it finishes, it asks the view model to
        // clear the flag.
        if (state.showCompletionConfetti) ReviewConfetti(onFinished = viewModel::dismissCompletionConfetti)
        // Drawn last, with an opaque background, so it hides everything else until Done is tapped.
        if (showSettings.value) ReviewSettings(state, palette, viewModel, showSettings)
    }
}

/**
 * Full-width 56 dp primary button; the caller decides when it is enabled.
 */
@Composable
internal fun RevealButton(palette: ReviewPalette, enabled: Boolean, onClick: () -> Unit) =
    PrimaryButton("Reveal", palette, onClick, Modifier.fillMaxWidth().height(56.dp), enabled)

/**
 * One equal-width button per ReviewRating entry, in declaration order, each labelled with the
 * entry's name and coloured by palette.rating.
 */
@Composable
internal fun RatingButtons(palette: ReviewPalette, enabled: Boolean, onRated: (ReviewRating) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        ReviewRating.entries.forEach { rating ->
            Button(
                onClick = { onRated(rating) },
                modifier = Modifier.weight(1f).height(56.dp),
                enabled = enabled,
                shape = RoundedCornerShape(28.dp),
                colors = ButtonDefaults.buttonColors(containerColor = palette.rating(rating), contentColor = Color.Black),
            ) { Text(rating.name, fontSize = 16.sp, fontWeight = FontWeight.Medium) }
        }
    }
}

/**
 * Extra review shows only a label. Otherwise a bar and a completed/total count appear when the
 * session has at least one task. With no session or zero tasks, nothing is drawn.
 */
@Composable
private fun ReviewProgress(state: ReviewUiState, palette: ReviewPalette) {
    val session = state.session
    when {
        state.isExtra -> Text("Extra review", color = palette.text, fontWeight = FontWeight.Medium)
        session != null && session.actualTaskCount > 0 -> Row(verticalAlignment = Alignment.CenterVertically) {
            LinearProgressIndicator(
                progress = { session.progress },
                modifier = Modifier.weight(1f),
                color = palette.known,
                trackColor = palette.progressTrack,
            )
            Text("${session.completedCount}/${session.actualTaskCount}", Modifier.padding(start = 10.dp), color = palette.mutedText)
        }
    }
}

/**
 * The streak badge needs both the celebration flag and a session. Tapping it dismisses it. The
 * button below starts an extra review.
 */
@Composable
private fun CompletedContent(state: ReviewUiState, palette: ReviewPalette, viewModel: ReviewViewModel) {
    val session = state.session
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Today's review is complete", color = palette.text, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        if (session != null) {
            Text("${session.completedCount} of ${session.actualTaskCount} reviewed", Modifier.padding(top = 10.dp), color = palette.mutedText)
        }
        if (state.showCheckinCelebration && session != null) {
            // Clickable comes before the inner padding, so the padded area is part of the tap
            // target.
            Text(
                "Checked in today · ${session.currentStreak}-day streak",
                Modifier.padding(top = 20.dp).background(palette.toastBackground, RoundedCornerShape(12.dp))
                    .border(1.dp, palette.toastBorder, RoundedCornerShape(12.dp))
                    .clickable(onClick = viewModel::dismissCheckinCelebration).padding(14.dp),
                color = palette.text,
            )
        }
        Spacer(Modifier.height(28.dp))
        PrimaryButton("Extra review", palette, ReviewScreenStartExtraReviewAction(viewModel))
    }
}

/**
 * Centred text with a single primary button under it, used for the Error phase.
 */
@Composable
private fun CenteredMessage(text: String, action: String, palette: ReviewPalette, onClick: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text, color = palette.text)
        Spacer(Modifier.height(20.dp))
        PrimaryButton(action, palette, onClick)
    }
}

/**
 * Shared button style; modifier and enabled default to none and true for callers that do not set
 * them.
 */
@Composable
private fun PrimaryButton(text: String, palette: ReviewPalette, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(28.dp),
        colors = ButtonDefaults.buttonColors(containerColor = palette.primaryButtonFill, contentColor = palette.primaryButtonText),
    ) { Text(text, fontSize = 16.sp, fontWeight = FontWeight.Medium) }
}

/**
 * A full-screen, scrollable panel. Each control calls the view model at once, with no separate
 * save step.
 */
@Composable
private fun ReviewSettings(state: ReviewUiState, palette: ReviewPalette, viewModel: ReviewViewModel, showSettings: MutableState<Boolean>) {
    Column(Modifier.fillMaxSize().background(palette.background).verticalScroll(rememberScrollState()).padding(24.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Review settings", Modifier.weight(1f), color = palette.text, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            TextButton(onClick = { showSettings.value = false }) { Text("Done", color = palette.text) }
        }
        SettingsHeading("Daily goal", palette)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            ReviewPolicy.dailyGoals.forEach { goal ->
                OptionChip("$goal", goal == state.selectedDailyGoal, palette, DailyGoalSelected(viewModel::updateDailyGoal, goal))
            }
        }
        // Shown when a changed goal does not count for the current day.
        if (!state.goalAppliesToday) Text("Applies from tomorrow", Modifier.padding(top = 8.dp), color = palette.mutedText)
        SettingsHeading("Theme", palette)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            ReviewTheme.entries.forEach { theme ->
                OptionChip(theme.displayName, theme == state.preferences.theme, palette, ThemeSelected(viewModel::updateTheme, theme))
            }
        }
        // Each switch shows the stored preference and sends the new value to the view model. It
        // only moves once the state reflects the change.
        SettingsSwitch("Auto-pronounce", state.preferences.autoPronounce, palette, viewModel::updateAutoPronounce)
        SettingsSwitch("Sound feedback", state.preferences.soundFeedback, palette, viewModel::updateSoundFeedback)
        SettingsSwitch("Haptic feedback", state.preferences.hapticFeedback, palette, viewModel::updateHapticFeedback)
    }
}

@Composable
private fun SettingsHeading(text: String, palette: ReviewPalette) =
    Text(text, Modifier.padding(top = 24.dp, bottom = 10.dp), color = palette.mutedText, fontWeight = FontWeight.Medium)

@Composable
private fun OptionChip(label: String, selected: Boolean, palette: ReviewPalette, onClick: () -> Unit) {
    // Selected chips use the primary button colors and unselected chips use the progress-track
    // color. selectable gives the chip selection semantics.
    Text(
        label,
        Modifier.background(if (selected) palette.primaryButtonFill else palette.progressTrack, RoundedCornerShape(18.dp))
            .selectable(selected, onClick = onClick).padding(horizontal = 14.dp, vertical = 8.dp),
        color = if (selected) palette.primaryButtonText else palette.text,
    )
}

@Composable
private fun SettingsSwitch(label: String, checked: Boolean, palette: ReviewPalette, onChange: (Boolean) -> Unit) {
    // The label takes the remaining width, so the switch stays at the row's end.
    Row(Modifier.fillMaxWidth().padding(top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = palette.text)
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
