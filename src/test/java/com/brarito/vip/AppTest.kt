/*
 * Drives whole-app flows on the launched activity: splash timing, the drawer and logout, a failed
 * config fetch and its retry, the maintenance and forced-update screens, features switched off,
 * and unread notifications. Every class except AppTest sets up the backend stub before the
 * activity starts, through beforeLaunch or unreadNotifications. The app's first config load
 * therefore already sees the change.
 */
package com.brarito.vip

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test

/** The jobs the app itself runs: start, config failure, maintenance, forced update, drawer. */
class AppTest : AppTestBase() {
    @Test
    fun startShowsCustomSplashThenLogin() {
        waitForText("Brarito VIP")
        rule.onNodeWithText("Login").assertDoesNotExist()
        // Moves the test clock past the 2 s splash, after which the login screen replaces it.
        rule.mainClock.advanceTimeBy(2_500)
        waitForText("Login")
        rule.onNodeWithText("Brarito VIP").assertDoesNotExist()
    }

    @Test
    fun drawerOpensEveryScreenAndLogsOut() {
        login()
        // Dashboard comes last, so the loop ends back on the start screen. Each drawer entry
        // carries its title as content description together with its selected state.
        for (title in listOf("Text to Speech", "Voice Clone", "History", "Tools", "Referrals", "Profile", "Dashboard")) {
            openDrawer(title)
            rule.onNode(hasContentDescription(title)).assertIsSelected()
        }
        // Reopens the drawer to reach the logout entry.
        rule.onNodeWithContentDescription("Menu").performClick()
        // The drawer's last entry lies below the small test screen: its click action is run directly.
        rule.onNodeWithText("Đăng xuất").performSemanticsAction(SemanticsActions.OnClick)
        // The login form's field label shows once the session is gone.
        waitForText("Username or Email")
    }
}

class ConfigFailureTest : AppTestBase() {
    override fun beforeLaunch() { stub.refuseConfig = true }

    @Test
    fun errorScreenThenRetryLoads() {
        waitForText("Service unavailable")
        // Switched back before Retry so that the retried fetch succeeds; the splash then runs
        // again before the login screen.
        stub.refuseConfig = false
        click("Retry")
        pastSplash()
        waitForText("Login")
    }
}

class MaintenanceTest : AppTestBase() {
    override fun beforeLaunch() { stub.config["maintenance_mode"] = true }

    @Test
    fun maintenanceScreenShowsMessage() {
        waitForText("Maintenance Mode")
        waitForText("We are upgrading our servers.")
    }
}

class ForcedUpdateTest : AppTestBase() {
    /**
     * With this required version the app shows the forced-update screen instead of going on to
     * login.
     */
    override fun beforeLaunch() { stub.config["force_update_version"] = 3 }

    @Test
    fun updateNowOpensUpdateUrl() {
        waitForText("Update Required")
        click("Update Now")
        assertEquals("https://updates.brarito.test/app.apk", startedIntent().dataString)
    }
}

class FeaturesOffTest : AppTestBase() {
    override fun beforeLaunch() {
        stub.config["enable_tts"] = false
        stub.config["enable_voice_clone"] = false
    }

    @Test
    fun disabledFeaturesHaveNoDrawerEntry() {
        login()
        rule.onNodeWithContentDescription("Menu").performClick()
        // Waiting for an entry that stays proves the drawer is open, so the absence checks below
        // are not passing merely because the drawer is closed.
        waitForText("History")
        rule.onNodeWithText("Text to Speech").assertDoesNotExist()
        rule.onNodeWithText("Voice Clone").assertDoesNotExist()
    }
}

class NotificationsTest : AppTestBase() {
    override val unreadNotifications = setOf(1, 2, 3, 4)

    @Test
    fun toastBannerAndPopupsOneAtATime() {
        login()
        // The toast hides itself after 30 s of the test clock, which runs ahead here: its read mark
        // shows that it was shown.
        rule.waitUntil(10_000) { 1 in stub.readMarks(1) }
        // The first popup shows alone; the second appears only after the first is dismissed with
        // OK.
        waitForText("Servers updated")
        rule.onNodeWithText("Try voice cloning").assertDoesNotExist()
        click("OK")
        waitForText("Try voice cloning")
        click("OK")
        // After the toast and both popups, ids 1, 3 and 4 are marked read but 2 is not; the scroll
        // then finds the banner text on the dashboard.
        rule.waitUntil(10_000) { stub.readMarks(1) == setOf(1, 3, 4) }
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("20% off all packages"))
    }
}
