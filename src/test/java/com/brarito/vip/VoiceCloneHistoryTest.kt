/*
 * Exercises the Voice Clone and History screens against the backend whose URL is in the
 * brarito.api.url property. Tests that need existing server state create it first over plain HTTP
 * with OkHttp, using a token from logging in as the demo user. They then log in through the UI and
 * check what the screens show. The audio picker is answered through Robolectric's shadow of the
 * activity with a temporary file, so no real file chooser runs.
 */
package com.brarito.vip

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 11 (voice clone) and 12 (history) against the stand-in. */
class VoiceCloneHistoryTest : AppTestBase() {
    /**
     * Read on every access. The `!!` throws if the property is unset. Paths such as "auth.php" are
     * appended without a separator, so the value must end in a slash.
     */
    private val base get() = System.getProperty("brarito.api.url")!!

    /** Calls the stand-in as the demo user would, outside the app. */
    private fun call(path: String, body: RequestBody, token: String? = null): JsonObject {
        val req = Request.Builder().url(base + path).post(body)
        token?.let { req.header("Authorization", "Bearer $it") }
        // Any response whose body is not a JSON object makes this throw instead of returning.
        // `use` closes the response after the body is read.
        return OkHttpClient().newCall(req.build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /**
     * Pairs consecutive arguments as name then value, so ("a", "1", "b", "2") adds a=1 and b=2. An
     * odd count leaves a one-element last chunk, and `it[1]` then throws.
     */
    private fun form(vararg kv: String) = FormBody.Builder().apply { kv.toList().chunked(2).forEach { add(it[0], it[1]) } }.build()

    /**
     * Throws rather than returning null when the login answer carries no data object with a token.
     */
    private fun token() = call("auth.php", form("action", "login", "username_email", "demo", "password", "Demo1234"))
        .getAsJsonObject("data")["token"].asString

    /** Scrolls the screen's list until a node matching [m] shows (it may still be loading). */
    private fun scrollTo(m: SemanticsMatcher) = rule.waitUntil(15_000) {
        // `performScrollToNode` throws while no matching node exists yet, and `runCatching` turns
        // that into false so `waitUntil` retries. It also throws unless exactly one node on screen
        // can scroll.
        runCatching { rule.onNode(hasScrollAction()).performScrollToNode(m) }.isSuccess
    }

    private fun openVoiceClone() {
        login()
        openDrawer("Voice Clone")
        waitForText("Choose Audio File")
    }

    /** Chooses a sample through the GetContent launcher, answered with a file:// URI. */
    private fun pickFile() {
        click("Choose Audio File")
        // The click must have launched the picker before the next started activity is read below.
        rule.waitForIdle()
        // The sample holds 64 bytes of value 1, so it is not empty.
        val tmp = File.createTempFile("sample", ".wav").apply { writeBytes(ByteArray(64) { 1 }) }
        val sa = shadowOf(rule.activity)
        sa.receiveResult(sa.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(tmp)))
        waitForText("File:", substring = true)
    }

    /** The button sits below the fold of the small Robolectric screen. */
    private fun upload() = rule.onNodeWithText("Upload Voice").performScrollTo().performClick()

    @Test
    fun uploadedVoiceIsListedAndOfferedForSpeech() {
        openVoiceClone()
        type("Voice Name", "Nova")
        type("Full Name", "Nova Smith")
        click("Female")
        pickFile()
        upload()
        // The delete button only appears once the upload succeeded and the list reloaded.
        scrollTo(hasContentDescription("Delete Nova"))
        openDrawer("Text to Speech")
        waitForText("Cloned Voices")
        waitForText("Nova")
    }

    @Test
    fun uploadWithBlankNameIsRefused() {
        // The voice name is never typed, while a file is still picked, so only the blank name can
        // cause the refusal.
        openVoiceClone()
        type("Full Name", "Nova Smith")
        pickFile()
        upload()
        waitForToast("Please fill all required fields.")
    }

    @Test
    fun deletedVoiceLeavesTheList() {
        val sample = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("voice_name", "Echo").addFormDataPart("gender", "Male").addFormDataPart("full_name", "Echo Lee")
            .addFormDataPart("voice_sample", "echo.wav", ByteArray(64).toRequestBody()).build()
        // Sends the same multipart field names the screen uses, so the voice exists before the
        // screen opens.
        call("voice_clone.php?action=upload_voice", sample, token())
        openVoiceClone()
        scrollTo(hasContentDescription("Delete Echo"))
        rule.onNodeWithContentDescription("Delete Echo").performClick()
        scrollTo(hasText("No cloned voices yet."))
    }

    @Test
    fun historyShowsTasksAndStatsAndDownloadsFinishedOne() {
        val t = token()
        // On a fresh backend these two calls create tasks 1 and 2, both pending.
        repeat(2) { call("tts.php", form("action", "generate_tts", "text", "Hello there", "voice_id", "1", "voice_type", "system"), t) }
        // Polling task 1 twice moves it from pending to processing to completed, so the stats read
        // Total 2, Completed 1, Pending 1.
        repeat(2) { call("tts.php", form("action", "check_status", "task_id", "1"), t) }
        login()
        openDrawer("History")
        waitForText("Task #2")
        // Matches one node whose text holds both strings.
        rule.onNode(hasText("Total") and hasText("2")).assertExists()
        rule.onNode(hasText("Completed") and hasText("1")).assertExists()
        rule.onNode(hasText("Pending") and hasText("1")).assertExists()
        scrollTo(hasText("Download"))
        click("Download")
        // The download opens an intent whose data is the finished task's file URL.
        assertEquals(base + "files/task_1.wav", startedIntent().dataString)
    }
}
