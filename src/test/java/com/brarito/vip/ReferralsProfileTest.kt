/*
 * Exercises referral accounts and the profile screen through the UI. It then checks the backend
 * stub's user records to confirm that each change landed or was refused.
 */
package com.brarito.vip

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.brarito.vip.viewmodel.ProfileViewModel
import org.junit.Assert.assertEquals
import org.junit.Test

/** Referrals (create, transfer, reset) and Profile (password, WhatsApp, logout) against the stand-in. */
class ReferralsProfileTest : AppTestBase() {
    /**
     * Icon buttons are found by content description, not by text.
     */
    private fun tap(desc: String) = rule.onNodeWithContentDescription(desc).performClick()

    /**
     * The base-discount line shows that the referrals screen has loaded before its create dialog
     * is used.
     */
    private fun createBob() {
        login()
        openDrawer("Referrals")
        waitForText("Base discount: 10%")
        tap("Create Referral")
        type("Username", "bob")
        type("Email Address", "bob@brarito.test")
        type("Password", "Bob12345")
        click("Create")
        waitForToast("Success: Referral account created!")
        waitForText("bob")
    }

    private fun transfer(amount: String) {
        tap("Transfer Funds")
        type("Amount ($)", amount)
        click("Transfer")
    }

    @Test
    fun createdReferralIsListed() {
        createBob()
        // bob's referrer id is 1, the same id under which the base setup keeps the demo user's
        // read marks.
        assertEquals(1, stub.user("bob")!!.referrerId)
        rule.onNodeWithText("Balance: $0.00").assertExists()
    }

    @Test
    fun transferMovesFundsAndRefusesMoreThanTheBalance() {
        createBob()
        transfer("30")
        waitForToast("Success: Funds transferred successfully!")
        waitForText("Balance: $30.00")
        assertEquals(70.0, stub.user("demo")!!.balance, 0.001)
        // After the first transfer demo holds $70.00, so 500 is refused and the balances stay at
        // 70 and 30.
        transfer("500")
        waitForToast("Error: Insufficient balance.")
        assertEquals(30.0, stub.user("bob")!!.balance, 0.001)
        assertEquals(70.0, stub.user("demo")!!.balance, 0.001)
    }

    @Test
    fun resetPasswordGivesTheReferralTheNewOne() {
        createBob()
        tap("Reset Password")
        type("New Password", "Fresh999")
        click("Reset")
        waitForToast("Success: Password reset successfully!")
        assertEquals("Fresh999", stub.user("bob")!!.password)
    }

    private fun openProfile() {
        login()
        openDrawer("Profile")
        waitForText("demo@brarito.test")
        // Waits for the profile's reload to end, so it cannot refill the fields after the test has
        // typed into them.
        waitForLoads<ProfileViewModel>()
    }

    @Test
    fun changePasswordRefusesAWeakOneAndKeepsAStrongOne() {
        openProfile()
        type("Current Password", "Demo1234")
        // weakpass lacks an uppercase letter and a digit, so the change is refused and the stored
        // password stays Demo1234.
        type("New Password", "weakpass")
        rule.onNodeWithText("Save Changes").performScrollTo().performClick()
        waitForToast("Password must be 8+ characters with uppercase, lowercase, and numbers.")
        assertEquals("Demo1234", stub.user("demo")!!.password)
        // Replaced so the field holds only the strong password, not weakpass with the new text
        // appended.
        rule.onNodeWithText("New Password").performTextReplacement("Strong123")
        rule.onNodeWithText("Save Changes").performScrollTo().performClick()
        waitForToast("Password changed successfully.")
        assertEquals("Strong123", stub.user("demo")!!.password)
    }

    @Test
    fun updatedWhatsAppShowsInTheProfile() {
        openProfile()
        rule.onNodeWithText("WhatsApp Number").performTextReplacement("+15550003333")
        rule.onNodeWithText("Update WhatsApp").performScrollTo().performClick()
        waitForToast("WhatsApp updated successfully.")
        // The details line and the refilled field both show it once the profile has reloaded.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("+15550003333").fetchSemanticsNodes().size == 2 }
        // The number shown before the update is gone from the whole screen.
        rule.onNodeWithText("+15550001111").assertDoesNotExist()
    }

    @Test
    fun logoutFromProfileShowsLogin() {
        openProfile()
        rule.onNodeWithText("Logout").performScrollTo().performClick()
        waitFor(hasText("Username or Email"))
    }
}
