package com.brarito.vip

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.SemanticsMatcher
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.brarito.vip.data.dataStore
import com.brarito.vip.stubs.BackendStub
import com.brarito.vip.viewmodel.DashboardViewModel
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Starts a fresh backend stand-in, points the app at it, clears the stored session and launches
 * MainActivity as the host does. Subclasses change the stand-in in [beforeLaunch].
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val stub = BackendStub()
    val rule = createAndroidComposeRule<MainActivity>()

    /** Notification ids of the demo user left unread; by default none, so no toast or popup covers the screens. */
    open val unreadNotifications: Set<Int> = emptySet()

    open fun beforeLaunch() {}

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            System.setProperty("brarito.api.url", stub.start())
            runBlocking { ApplicationProvider.getApplicationContext<Context>().dataStore.edit { it.clear() } }
            stub.markRead(1, (1..4).toSet() - unreadNotifications)
            beforeLaunch()
        }
        /**
         * A view model's session edit runs its change on the main looper; a no-op edit queued
         * behind it ends once that change has run, so no edit is left pending for the next test.
         */
        override fun after() {
            val drained = CoroutineScope(Dispatchers.IO).async { ApplicationProvider.getApplicationContext<Context>().dataStore.edit { } }
            val end = System.currentTimeMillis() + 15_000
            while (!drained.isCompleted && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
            stub.shutdown()
        }
    }).around(rule)

    fun waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 15_000) = try {
        rule.waitUntil(timeoutMs) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { println("DBG " + rule.onAllNodes(androidx.compose.ui.test.isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE)); throw e }

    fun waitForText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))

    fun click(text: String) = rule.onNodeWithText(text).performClick()

    fun type(label: String, value: String) = rule.onNodeWithText(label).performTextInput(value)

    /** Waits out the 2 s custom splash; the first screen after it is then showing. */
    fun pastSplash() {
        waitForText("Brarito VIP")
        rule.mainClock.advanceTimeBy(2_500)
        rule.waitForIdle()
    }

    /** Logs in through the login screen and waits for the main screens. */
    fun login(user: String = "demo", password: String = "Demo1234") {
        pastSplash()
        waitForText("Login")
        type("Username or Email", user)
        type("Password", password)
        click("Login")
        waitFor(hasContentDescription("Menu"))
        waitForLoads<DashboardViewModel>()
    }

    /**
     * Waits until no coroutine of the activity's [T] is running, the main looper run between
     * checks. A screen loads again on resume while the load its view model began when made may
     * still run; whichever ends last sets what shows. Called once the screen shows, when the
     * idle wait that brought it there has resumed it and so begun its reload.
     */
    inline fun <reified T : ViewModel> waitForLoads() {
        val model = ViewModelProvider(rule.activity)[T::class.java]
        rule.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); model.viewModelScope.coroutineContext.job.children.none() }
    }

    /** Opens a screen through the drawer. */
    fun openDrawer(title: String) {
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.waitForIdle()
        rule.onNode(hasContentDescription(title)).performClick()
        rule.waitForIdle()
    }

    /** Lets the main looper run the work that view models delay (polling). */
    fun advance(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        rule.waitForIdle()
    }

    /**
     * Waits for a toast. The main looper runs between checks, so the view model's result arrives;
     * waitForIdle would wait forever on a spinning progress indicator.
     */
    fun waitForToast(text: String) =
        rule.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == text }

    /** The intent of the last activity the app started. */
    fun startedIntent(): Intent = shadowOf(rule.activity).nextStartedActivity
}
