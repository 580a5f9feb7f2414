/*
 * Checks the dashboard after login: balance, packages and banner, subscribing within and beyond
 * the balance, and the referral-share and WhatsApp links. The demo user starts with $100.00.
 */
package com.brarito.vip

import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 9: the dashboard of the logged-in demo user against the stand-in. */
class DashboardTest : AppTestBase() {
    /**
     * Unlike the default, one notification stays unread, so the dashboard has one to show.
     */
    override val unreadNotifications = setOf(2)

    /**
     * Scrolls the dashboard's lazy list until the node is composed, because packages further down
     * do not exist as nodes before that.
     */
    private fun scrollTo(text: String) {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        rule.waitForIdle()
    }

    private fun subscribe(pkg: String, last: Boolean) {
        scrollTo(pkg)
        // Each package has its own Subscribe Now button, and first or last picks one by order on
        // screen; a confirmation dialog then names the package.
        rule.onAllNodesWithText("Subscribe Now").run { if (last) onLast() else onFirst() }.performClick()
        waitForText("Subscribe to $pkg")
        click("Subscribe")
    }

    @Test
    fun showsUserBalancePackagesAndBanner() {
        login()
        waitForText("$100.00")
        waitForText("demo")
        waitForText("Sale")
        waitForText("20% off all packages")
        scrollTo("Starter")
        scrollTo("Pro")
        waitForText("$500.00")
    }

    @Test
    fun subscribingWithinBalanceLowersItAndShowsPackage() {
        login()
        waitForText("Free Trial")
        subscribe("Starter", last = false)
        waitForToast("Subscription activated successfully!")
        // Starter costs $10.00 here: $100.00 becomes $90.00, and its 100000 characters show as
        // remaining.
        waitForText("$90.00")
        waitForText("Remaining: 100000 chars")
    }

    @Test
    fun subscribingBeyondBalanceIsRefused() {
        login()
        waitForText("$100.00")
        subscribe("Pro", last = true)
        waitForToast("Insufficient balance.")
        // The refused subscription leaves the stub's balance at exactly 100.0.
        assertEquals(100.0, stub.user("demo")!!.balance, 1e-9)
    }

    @Test
    fun shareReferralLinkSendsLink() {
        login()
        waitForText("$100.00")
        scrollTo("Share Referral Link")
        click("Share Referral Link")
        val chooser = startedIntent()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share goes out as a chooser wrapping an ACTION_SEND intent, whose text carries the
        // user's referral parameter.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("ref=demo"))
    }

    @Test
    fun whatsappOpensServiceNumber() {
        login()
        rule.onNodeWithContentDescription("WhatsApp").performClick()
        assertEquals("https://wa.me/15550009999", startedIntent().dataString)
    }
}
