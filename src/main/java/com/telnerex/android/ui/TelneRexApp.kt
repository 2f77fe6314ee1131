/*
 * Chooses the whole UI from the authentication view model's current step: a spinner while booting,
 * the email form, the one-time-code form, or the signed-in app. Each auth screen gets the busy
 * flag and message from the same state and reports user actions back as view model calls. Once
 * signed in, the saved and review view models are told about the account and a navigation host
 * with a two-tab bottom bar takes over. Leaving the authenticated step removes that host, so the
 * next sign-in starts from the Saved tab again.
 */
package com.telnerex.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.telnerex.android.data.UserInfo
import com.telnerex.android.feature.auth.AuthStep
import com.telnerex.android.feature.auth.AuthViewModel
import com.telnerex.android.feature.review.ReviewViewModel
import com.telnerex.android.feature.saved.SavedViewModel
import com.telnerex.android.ui.auth.EmailLoginScreen
import com.telnerex.android.ui.auth.OtpScreen

@Composable
fun TelneRexApp(
    authViewModel: AuthViewModel,
    savedViewModel: SavedViewModel,
    reviewViewModel: ReviewViewModel,
) {
    // Collection stops while the lifecycle is below STARTED, and every new state emission
    // recomposes this function.
    val authState by authViewModel.state.collectAsStateWithLifecycle()
    // Copying the step into a local val lets the `is AuthStep.Otp` and `is AuthStep.Authenticated`
    // branches smart-cast it and read `email` and `user`, which a delegated property would not
    // allow.
    val step = authState.step

    when (step) {
        AuthStep.Booting -> Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
        // The typed email goes straight to requestOtp; the Otp branch's resend action calls the
        // same method with the email stored in the step.
        AuthStep.Email -> EmailLoginScreen(
            isBusy = authState.isBusy,
            message = authState.message,
            onContinue = authViewModel::requestOtp,
        )
        is AuthStep.Otp -> OtpScreen(
            email = step.email,
            isBusy = authState.isBusy,
            message = authState.message,
            onBack = authViewModel::backToEmail,
            onVerify = authViewModel::verifyOtp,
            onResend = { authViewModel.requestOtp(step.email) },
        )
        is AuthStep.Authenticated -> AuthenticatedApp(
            user = step.user,
            savedViewModel = savedViewModel,
            reviewViewModel = reviewViewModel,
            onLogout = authViewModel::logout,
        )
    }
}

@Composable
private fun AuthenticatedApp(
    user: UserInfo,
    savedViewModel: SavedViewModel,
    reviewViewModel: ReviewViewModel,
    onLogout: () -> Unit,
) {
    // The controller is remembered only inside this composable, so it and its back stack are
    // dropped whenever the auth step leaves Authenticated.
    val rootNavController = rememberNavController()
    val navBackStackEntry by rootNavController.currentBackStackEntryAsState()
    // Null until the NavHost has placed its first destination, and the bottom bar is hidden in
    // that case.
    val currentRoute = navBackStackEntry?.destination?.route
    // Passed on as State objects rather than read values, so each state is only read where a
    // destination reads `.value`.
    val savedState = savedViewModel.state.collectAsStateWithLifecycle()
    val reviewState = reviewViewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on the email, so this runs on first composition and again only when a different
    // account signs in, not on every recomposition.
    LaunchedEffect(user.email) {
        savedViewModel.onAccountChanged()
        reviewViewModel.onAccountChanged(user.email)
    }

    Scaffold(
        bottomBar = {
            if (currentRoute == RootDestination.Saved.route || currentRoute == RootDestination.Me.route) {
                RootBottomBar(
                    currentRoute = currentRoute,
                    onNavigate = { destination ->
                        rootNavController.navigate(destination.route) {
                            // Popping back to the start destination with saveState keeps switching
                            // tabs from stacking screens: going Saved to Me to Saved leaves one
                            // Saved entry, not three, and stores each tab's own stack.
                            popUpTo(rootNavController.graph.findStartDestination().id) {
                                saveState = true
                            }
                            // Tapping the tab already shown does not push a second copy, and
                            // restoreState brings back the stack saved when that tab was left.
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { rootPadding ->
        NavHost(
            navController = rootNavController,
            startDestination = RootDestination.Saved.route,
            modifier = Modifier.padding(rootPadding)
        ) {
            authenticatedNavGraph(
                rootNavController = rootNavController,
                savedViewModel = savedViewModel,
                savedState = savedState,
                user = user,
                onLogout = onLogout,
                reviewViewModel = reviewViewModel,
                reviewState = reviewState,
                context = context,
            )
        }
    }
}

@Composable
private fun RootBottomBar(
    currentRoute: String?,
    onNavigate: (RootDestination) -> Unit
) {
    // The background is drawn before the navigation-bar inset padding, so it also fills the area
    // behind the system bar.
    Column(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
            .navigationBarsPadding()
    ) {
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.22f),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(58.dp)
        ) {
            // Tabs follow the enum's declaration order, and weight(1f) gives each one an equal
            // share of the row's width.
            RootDestination.entries.forEach { destination ->
                val selected = currentRoute == destination.route
                // As a `when` expression over the enum this must cover every entry, so adding a
                // destination will not compile until it gets an icon pair.
                val icon = when (destination) {
                    RootDestination.Saved -> if (selected) Icons.Filled.Bookmark else Icons.Outlined.BookmarkBorder
                    RootDestination.Me -> if (selected) Icons.Filled.Person else Icons.Outlined.PersonOutline
                }
                // The whole cell, its full 58dp height included, is clickable, not just the icon
                // or the label.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                        .clickable { onNavigate(destination) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // A fixed 38dp box with the icon at its bottom keeps icons at the same height
                    // on every tab, with the 14sp label line directly below inside the 58dp row.
                    Box(
                        modifier = Modifier.height(38.dp),
                        contentAlignment = Alignment.BottomCenter
                    ) {
                        // The content description reuses the tab label, so screen readers announce
                        // the same text that is shown.
                        Icon(
                            imageVector = icon,
                            contentDescription = destination.label,
                            tint = if (selected) {
                                MaterialTheme.colorScheme.onBackground
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            },
                            modifier = Modifier.size(23.dp),
                        )
                    }
                    Text(
                        text = destination.label,
                        color = if (selected) {
                            MaterialTheme.colorScheme.onBackground
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                        fontSize = 11.sp,
                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                        lineHeight = 14.sp,
                    )
                }
            }
        }
    }
}
