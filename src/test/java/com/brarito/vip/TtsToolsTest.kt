/*
 * Runs text to speech and the tools catalogue. The demo user starts on a free trial of 1000
 * characters, and the text field counts up to 500. The tests also read and write the stub's user
 * record, to preset used characters and to confirm that a refused request cost none.
 */
package com.brarito.vip

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.brarito.vip.viewmodel.TtsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Text to speech (job 10) and Tools (job 13) against the stand-in. */
class TtsToolsTest : AppTestBase() {
    private fun openTts() {
        login()
        openDrawer("Text to Speech")
        waitForText("Bruno")
        // Waits until the TTS view model has no coroutine left, so its reload cannot reset choices
        // made after this.
        waitForLoads<TtsViewModel>()
    }

    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * The text area is the only node on this screen that accepts text input.
     */
    private fun enter(text: String) =
        rule.onNode(hasSetTextAction()).performScrollTo().performTextInput(text)

    @Test
    fun generateFollowsToDownloadAndDeductsCharacters() {
        openTts()
        waitForText("Remaining: 1000 / 1000 characters")
        waitForText("You are currently on a Free Trial plan", substring = true)
        tap("Bruno")
        tap("French")
        enter("Bonjour tout le monde")
        // Bonjour tout le monde has 21 characters, so the counter reads 21 of 500.
        waitForText("21 / 500")
        tap("Generate Voice")
        waitForText("Synthesizing...")
        // Runs the delayed polling steps on the main looper until the task reports done.
        advance(30_000)
        waitForText("Voiceover ready!")
        tap("Download")
        assertTrue(startedIntent().dataString!!.endsWith("/api/files/task_1.wav"))
        // 1000 minus the 21 characters sent leaves 979.
        waitForText("Remaining: 979 / 1000 characters")
        tap("Generate Another")
        waitForText("0 / 500")
    }

    @Test
    fun blankTextIsRefused() {
        openTts()
        tap("Generate Voice")
        waitForText("Please enter some text.")
        // Refused on the device, so the service counted no characters.
        assertEquals(0, stub.user("demo")!!.charsUsed)
    }

    @Test
    fun textLongerThanRemainingIsRefusedByService() {
        // Leaves 5 of 1000 characters, fewer than the 11 in Hello world.
        stub.user("demo")!!.charsUsed = 995
        openTts()
        enter("Hello world")
        tap("Generate Voice")
        waitForText("Not enough characters remaining.")
        rule.onNodeWithText("Bruno").assertExists()
    }

    @Test
    fun previewStartsAndStops() {
        val url = System.getProperty("brarito.api.url") + "files/preview_1.wav"
        // ShadowMediaPlayer needs media info for a source before it can play it; this one is 60 s
        // long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        openTts()
        rule.onNodeWithContentDescription("Preview Alice").performClick()
        waitFor(hasContentDescription("Stop Alice"))
        rule.onNodeWithContentDescription("Stop Alice").performClick()
        waitFor(hasContentDescription("Preview Alice"))
        rule.onNodeWithContentDescription("Stop Alice").assertDoesNotExist()
    }

    @Test
    fun toolsListCategoriesAndContactSellerOnWhatsapp() {
        login()
        openDrawer("Tools")
        waitForText("Logo Maker")
        waitForText("Vector logos in minutes")
        click("Marketing")
        waitForText("Ad Writer")
        rule.onNodeWithText("Logo Maker").assertDoesNotExist()
        click("Contact Lee")
        // The seller link carries a URL-encoded message naming the tool picked in the chosen
        // category.
        assertEquals("https://wa.me/15550009999?text=I%27m+interested+in+Ad+Writer", startedIntent().dataString)
        click("Open TTS")
        waitForText("Generate Voice")
    }
}
