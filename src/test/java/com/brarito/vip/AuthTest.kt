/*
 * Covers account flows end to end, checking both the screens and what TokenDataStore holds
 * afterwards. Registration and Google sign-in both land on the WhatsApp verification screen.
 * Verification passes once the stub has received the generated code from the user's number.
 * Session refresh is tested by dropping the view models and recreating the activity, which keeps
 * the stored session.
 */
package com.brarito.vip

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brarito.vip.data.TokenDataStore
import com.brarito.vip.viewmodel.AuthViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Register, log in, WhatsApp verification, the session refresh at start and the Google token exchange. */
class AuthTest : AppTestBase() {
    /**
     * Ends on the verification screen; Generate Code showing is the sign that registration went
     * through.
     */
    private fun register(name: String = "newbie") {
        pastSplash()
        click("Don't have an account? Register")
        type("Username", name)
        type("Email", "$name@mail.test")
        type("Password", "Secret123")
        click("Register")
        waitForText("Generate Code")
    }

    /**
     * Reads the code from the first text node containing the BRV- prefix, which appears after
     * Generate Code is clicked.
     */
    private fun generatedCode(): String {
        click("Generate Code")
        waitForText("BRV-", substring = true)
        return rule.onAllNodes(hasText("BRV-", substring = true)).fetchSemanticsNodes().first()
            .config[SemanticsProperties.Text].first().text
    }

    /**
     * Reads the same preferences the app writes, through a new TokenDataStore on the activity.
     */
    private fun stored() = TokenDataStore(rule.activity)

    @Test
    fun registerShowsVerification() {
        register()
        assertEquals("newbie", runBlocking { stored().username.first() })
    }

    @Test
    fun loginWrongPasswordShowsServerMessageThenLogsIn() {
        pastSplash()
        type("Username or Email", "demo")
        type("Password", "wrong")
        click("Login")
        waitForText("Invalid username or password.")
        click("Don't have an account? Register")
        rule.onNodeWithText("Invalid username or password.").assertDoesNotExist()
        click("Already have an account? Login")
        // Replaced rather than typed, because the field still holds the wrong password and typed
        // input would be appended to it.
        rule.onNodeWithText("Password").performTextReplacement("Demo1234")
        click("Login")
        waitFor(hasContentDescription("Menu"))
    }

    @Test
    fun rightCodeSentOnWhatsappVerifies() {
        register()
        val code = generatedCode()
        click("Send via WhatsApp")
        assertEquals("https://wa.me/15550009999?text=$code", startedIntent().dataString)
        // Delivers the right code from the user's number to the stub, so the status check finds
        // the account verified.
        stub.deliverWhatsapp("+15550003333", "My code: $code")
        click("Check Status")
        waitFor(hasContentDescription("Menu"))
    }

    @Test
    fun wrongCodeShowsErrorAndKeepsCode() {
        register()
        val code = generatedCode()
        stub.deliverWhatsapp("+15550003333", "BRV-000000")
        click("Check Status")
        waitForText("Incorrect code sent. Please try again.")
        // The code shown before stays on screen, so the user can send it again.
        rule.onNodeWithText(code).assertExists()
    }

    @Test
    fun logoutFromVerification() {
        register()
        click("Logout")
        waitForText("Username or Email")
    }

    @Test
    fun storedSessionRefreshedAtNextStart() {
        login()
        stub.user("demo")!!.balance = 250.0
        // A next start: fresh view models (the config and session load again), the stored session kept.
        rule.runOnUiThread { rule.activity.viewModelStore.clear() }
        rule.activityRule.scenario.recreate()
        pastSplash()
        // The balance set on the stub after login shows only because the session reloads at start;
        // it is also saved as the text 250.00.
        waitForText("$250.00")
        assertEquals("250.00", runBlocking { stored().balance.first() })
    }

    @Test
    fun googleTokenExchangeSavesSession() {
        pastSplash()
        waitForText("Login")
        // ViewModelProvider returns an instance already in the store without asking the factory.
        // This factory therefore fails only if the app had no AuthViewModel, which makes sure the
        // call reaches the app's own instance.
        val refuse = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = error("not the app's view model")
        }
        rule.runOnUiThread {
            ViewModelProvider(rule.activity.viewModelStore, refuse)[AuthViewModel::class.java]
                .googleLogin(stub.googleToken("g.user@gmail.test", "G User"))
        }
        waitForText("Generate Code")
        assertEquals("guser", runBlocking { stored().username.first() })
        assertEquals(false, runBlocking { stored().token.first().isNullOrBlank() })
    }
}
