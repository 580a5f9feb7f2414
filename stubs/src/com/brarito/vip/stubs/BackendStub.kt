// Stand-in of the service's PHP backend, for runs and tests only; not part of the app.
// A MockWebServer on 127.0.0.1 answering every endpoint of api/ApiService.kt from in-memory state
// seeded from stubs/seed.json, in the ApiResponse envelope {success, message, data}.
package com.brarito.vip.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger

private typealias Row = Map<String, Any?>

class BackendStub(seed: File = File("stubs/seed.json")) {
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    private val root = JsonParser.parseString(seed.readText()).asJsonObject
    private val rowsType = object : TypeToken<List<Row>>() {}.type
    private fun rows(key: String): List<Row> = gson.fromJson(root[key], rowsType)
    private val lock = Any()
    private val server = MockWebServer()
    private var base = ""

    /** The live app config (app_config.php and the dashboard's app_config); tests change it before launch. */
    val config: MutableMap<String, Any?> = gson.fromJson(root["config"], object : TypeToken<LinkedHashMap<String, Any?>>() {}.type)
    /** While true, app_config.php answers HTTP 503. */
    @Volatile var refuseConfig = false

    private val trial = root["free_trial"].asJsonObject
    private val packages = rows("packages")
    private val voices = rows("voices")
    private val languages = rows("languages")
    private val toolCategories = rows("tool_categories")
    private val notifications = rows("notifications")
    private val users = root["users"].asJsonArray.map { e ->
        val o = e.asJsonObject
        StubUser(o.i("id"), o.s("username")!!, o.s("email")!!, o.s("password")!!, o["balance"].asDouble,
            o.i("role"), o.i("verified"), o.s("whatsapp"), o.i("package_id"), o.i("chars_total"), o.i("chars_used"),
            o.i("input_limit"), o.s("expires_at"), o.s("referrer_id")?.toInt(), o.s("started_at"), o.s("date_registered"))
    }.toMutableList()
    private val tokens = HashMap<String, Int>()
    private val tasks = mutableListOf<StubTask>()
    private val clones = mutableListOf<StubClone>()
    private val codes = LinkedHashMap<Int, String>() // user id → current OTP, most recent last
    private val wrongCode = HashSet<Int>()
    private val reads = HashMap<Int, MutableSet<Int>>()
    private var nextTaskId = 1
    private var nextCloneId = 1

    /** Starts on 127.0.0.1 (random port); returns the base URL ending in "/api/". */
    fun start(): String {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(lock) {
                try { handle(request) } catch (e: Exception) { fail("Server error: ${e.message}", 500) }
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        base = "http://127.0.0.1:${server.port}/api/"
        return base
    }

    fun shutdown() = server.shutdown()

    /** A WhatsApp message reaching the service: a user's current code verifies that user; another "BRV-" text marks the latest pending code wrong. */
    fun deliverWhatsapp(fromNumber: String, text: String) = synchronized(lock) {
        val hit = codes.entries.firstOrNull { text.contains(it.value) }
        if (hit != null) {
            users.find { it.id == hit.key }?.apply { verified = 1; whatsapp = fromNumber }
            codes.remove(hit.key); wrongCode.remove(hit.key)
        } else if (text.contains("BRV-")) codes.keys.lastOrNull()?.let { wrongCode += it }
    }

    fun user(usernameOrEmail: String): StubUser? = synchronized(lock) { find(usernameOrEmail) }

    fun readMarks(userId: Int): Set<Int> = synchronized(lock) { reads[userId]?.toSet() ?: emptySet() }

    /** Marks news ids read for a user, as mark_notification_read.php does. */
    fun markRead(userId: Int, newsIds: Set<Int>) = synchronized(lock) { reads.getOrPut(userId) { HashSet() }.addAll(newsIds) }

    /** An id token whose payload names the email: "h.<base64url json>.s". */
    fun googleToken(email: String, name: String): String =
        "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(gson.toJson(mapOf("email" to email, "name" to name)).toByteArray()) + ".s"

    // ── dispatch ──────────────────────────────────────────
    private fun handle(r: RecordedRequest): MockResponse {
        val url = r.requestUrl ?: return fail("Bad request.", 400)
        val name = url.encodedPath.removePrefix("/api/")
        if (name.startsWith("files/")) return file(name.removePrefix("files/"))
        val f = HashMap<String, String>()
        val files = HashMap<String, ByteArray>()
        val ct = r.getHeader("Content-Type") ?: ""
        if (ct.startsWith("multipart/")) {
            val reader = MultipartReader(r.body, ct.substringAfter("boundary=").substringBefore(';').trim('"'))
            while (true) {
                val p = reader.nextPart() ?: break
                val disp = p.headers["Content-Disposition"] ?: ""
                val pn = Regex("name=\"([^\"]*)\"").find(disp)?.groupValues?.get(1) ?: continue
                val bytes = p.body.readByteArray()
                if (disp.contains("filename=")) files[pn] = bytes else f[pn] = String(bytes)
            }
        } else if (r.method == "POST") {
            r.body.readUtf8().split('&').filter { it.isNotEmpty() }.forEach {
                val kv = it.split('=', limit = 2)
                f[URLDecoder.decode(kv[0], "UTF-8")] = URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
            }
        }
        url.queryParameterNames.forEach { f.putIfAbsent(it, url.queryParameter(it) ?: "") }
        val action = f["action"] ?: ""

        if (name == "app_config.php") return if (refuseConfig) fail("Service unavailable", 503) else ok(config)
        if (name == "auth.php" && action in setOf("login", "register", "google_auth")) return auth(action, f)
        val token = r.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
        val u = tokens[token]?.let { id -> users.find { it.id == id } }
            ?: return fail("Session expired. Please log in again.", 401)
        return when (name) {
            "auth.php" -> when (action) {
                "me" -> ok(loginData(u, token!!))
                "logout" -> { tokens.remove(token); ok(null, "Logged out.") }
                else -> null
            }
            "dashboard.php" -> if (action == "get_dashboard") ok(dashboard(u)) else null
            "subscribe.php" -> if (action == "subscribe") subscribe(u, f) else null
            "profile.php" -> profile(u, action, f)
            "tts.php" -> tts(u, action, f)
            "history.php" -> {
                val list = tasks.filter { it.userId == u.id }.sortedByDescending { it.id }.take(f["limit"]?.toIntOrNull() ?: 500)
                ok(mapOf("stats" to stats(u), "tasks" to list.map(::taskItem)))
            }
            "referrals.php" -> referrals(u, action, f)
            "voice_clone.php" -> voiceClone(u, action, f, files)
            "verify.php" -> verify(u, action)
            "get_notifications.php" ->
                if (f["user_id"]?.toIntOrNull() != u.id) fail("Access denied.")
                else ok(notifications.filter { it.int("user_id") == u.id && it.int("id") !in reads[u.id].orEmpty() }.map { it - "user_id" })
            "mark_notification_read.php" -> {
                val nid = f["news_id"]?.toIntOrNull()
                if (f["user_id"]?.toIntOrNull() != u.id || nid == null) fail("Access denied.")
                else { reads.getOrPut(u.id) { mutableSetOf() } += nid; ok(null, "Marked as read.") }
            }
            "tools.php" -> ok(mapOf("categories" to toolCategories, "whatsapp_number" to config["whatsapp_number"]))
            "billing.php" -> fail("Not available.")
            else -> fail("Not found.", 404)
        } ?: fail("Unknown action.", 400)
    }

    // ── auth ──────────────────────────────────────────────
    private fun auth(action: String, f: Map<String, String>): MockResponse = when (action) {
        "login" -> {
            val u = find(f["username_email"].orEmpty().trim())
            if (u == null || u.password != f["password"]) fail("Invalid username or password.")
            else ok(loginData(u, issue(u)), "Login successful.")
        }
        "register" -> {
            val (n, e, p) = listOf("username", "email", "password").map { f[it].orEmpty().trim() }
            newAccountError(n, e, p)?.let { fail(it) } ?: newUser(n, e, p, null).let { ok(loginData(it, issue(it)), "Registration successful.") }
        }
        else -> { // google_auth
            val payload = runCatching {
                JsonParser.parseString(String(Base64.getUrlDecoder().decode(f["id_token"]!!.split('.')[1]))).asJsonObject
            }.getOrNull()
            val email = payload?.s("email")
            if (email.isNullOrBlank()) fail("Invalid Google token.")
            else {
                val u = users.find { it.email.equals(email, true) } ?: run {
                    val stem = email.substringBefore('@').filter { it.isLetterOrDigit() || it == '_' }.ifEmpty { "user" }
                    var n = stem; var i = 1
                    while (find(n) != null) n = stem + i++
                    newUser(n, email, UUID.randomUUID().toString(), null)
                }
                ok(loginData(u, issue(u)), "Login successful.")
            }
        }
    }

    private fun find(key: String) = users.find { it.username.equals(key, true) || it.email.equals(key, true) }

    private fun issue(u: StubUser) = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = u.id }

    private fun newAccountError(username: String, email: String, password: String): String? = when {
        username.isBlank() || email.isBlank() || password.isBlank() -> "All fields are required."
        password.length < 6 -> "Password must be at least 6 characters."
        users.any { it.username.equals(username, true) } -> "Username already taken."
        users.any { it.email.equals(email, true) } -> "Email already registered."
        else -> null
    }

    private fun newUser(username: String, email: String, password: String, referrer: Int?) =
        StubUser((users.maxOfOrNull { it.id } ?: 0) + 1, username, email, password, 0.0, 1, 0, null, 0,
            trial.i("characters"), 0, trial.i("input_limit"), LocalDate.now().plusDays(trial.i("days").toLong()).toString(),
            referrer, now(), now()).also { users += it }

    private fun loginData(u: StubUser, token: String) = mapOf("token" to token,
        "expires_at" to LocalDateTime.now().plusDays(30).format(FMT), "user" to userInfo(u), "subscription" to subInfo(u))

    private fun userInfo(u: StubUser) = mapOf("id" to u.id, "username" to u.username, "email" to u.email,
        "balance" to money(u.balance), "role" to u.role, "verified" to u.verified, "whatsapp" to u.whatsapp)

    // ── subscription ──────────────────────────────────────
    private fun pkg(id: Int?) = packages.find { it.int("id") == id }

    private fun plan(u: StubUser): Pair<String, String?> =
        if (u.packageId == 0) trial.s("title")!! to trial.s("price")
        else pkg(u.packageId)?.let { it["title"] as String to it["price"] as String? } ?: ("Package ${u.packageId}" to null)

    private fun active(u: StubUser) = (u.expiresAt?.take(10) ?: "") >= LocalDate.now().toString()

    private fun subInfo(u: StubUser) = mapOf("active" to active(u), "package_id" to u.packageId,
        "title" to plan(u).first, "price" to plan(u).second, "total" to u.charsTotal, "used" to u.charsUsed,
        "remaining" to u.remaining, "remaining_pct" to (if (u.charsTotal > 0) u.remaining * 100f / u.charsTotal else 0f),
        "expires_at" to u.expiresAt, "started_at" to u.startedAt)

    private fun subscribe(u: StubUser, f: Map<String, String>): MockResponse {
        val p = pkg(f["package_id"]?.toIntOrNull()) ?: return fail("Package not found.")
        val price = (p["price"] as String).toDouble()
        if (u.balance + 1e-9 < price) return fail("Insufficient balance.")
        u.balance = Math.round((u.balance - price) * 100) / 100.0
        u.packageId = p.int("id"); u.charsTotal = (p["characters"] as String).toInt(); u.charsUsed = 0
        u.inputLimit = p.int("input_limit"); u.startedAt = now()
        u.expiresAt = LocalDate.now().plusDays(p.int("duration").toLong()).toString()
        return ok(null, "Subscribed to ${p["title"]}.")
    }

    private fun stats(u: StubUser): Row {
        val mine = tasks.filter { it.userId == u.id }
        return mapOf("total" to mine.size, "completed" to mine.count { it.status == "completed" },
            "failed" to mine.count { it.status == "failed" }, "pending" to mine.count { it.status == "pending" || it.status == "processing" })
    }

    private fun dashboard(u: StubUser): Row {
        val refs = users.filter { it.referrerId == u.id }
        return mapOf("user" to userInfo(u),
            "referral" to mapOf("link" to "${config["site_url"]}/register?ref=${u.username}", "total_referrals" to refs.size,
                "paid_referrals" to refs.count { it.packageId > 0 }, "discount_pct" to 10, "base_discount" to 10),
            "subscription" to subInfo(u), "packages" to packages.map { it - "input_limit" }, "stats" to stats(u), "app_config" to config)
    }

    // ── profile ───────────────────────────────────────────
    private fun profile(u: StubUser, action: String, f: Map<String, String>): MockResponse? = when (action) {
        "get" -> ok(mapOf("profile" to mapOf("id" to u.id, "username" to u.username, "email" to u.email,
            "balance" to money(u.balance), "date_registered" to u.dateRegistered, "status" to 1, "whatsapp" to u.whatsapp),
            "subscription" to mapOf("title" to plan(u).first, "remaining" to u.remaining, "expires_at" to u.expiresAt)))
        "change_password" -> when {
            f["current_password"] != u.password -> fail("Current password is incorrect.")
            f["new_password"].isNullOrEmpty() -> fail("New password is required.")
            f["new_password"] != f["confirm_password"] -> fail("New passwords do not match.")
            else -> { u.password = f["new_password"]!!; ok(null, "Password changed successfully.") }
        }
        "update_whatsapp" -> {
            val w = f["whatsapp"].orEmpty().trim()
            if (w.isEmpty()) fail("WhatsApp number is required.")
            else { u.whatsapp = w; ok(mapOf("whatsapp" to w), "WhatsApp number updated.") }
        }
        else -> null
    }

    // ── text to speech ────────────────────────────────────
    private fun tts(u: StubUser, action: String, f: Map<String, String>): MockResponse? = when (action) {
        "get_stats" -> ok(mapOf("total" to u.charsTotal, "used" to u.charsUsed, "remaining" to u.remaining,
            "input_limit" to u.inputLimit, "subscription" to subInfo(u) - "started_at"))
        "get_voices" -> ok(mapOf("voices" to voices.map { it + ("preview" to "${base}files/preview_${it.int("id")}.wav") },
            "cloned_voices" to clonesOf(u), "languages" to languages))
        "generate_tts" -> {
            val text = f["text"].orEmpty()
            val vid = f["voice_id"]?.toIntOrNull()
            val voiceOk = if (f["voice_type"] == "cloned") clones.any { it.id == vid && it.userId == u.id } else voices.any { it.int("id") == vid }
            when {
                text.isBlank() -> fail("Text is required.")
                !voiceOk -> fail("Voice not found.")
                !active(u) -> fail("Your subscription has expired.")
                text.length > u.inputLimit -> fail("Text exceeds your per-request limit of ${u.inputLimit} characters.")
                text.length > u.remaining -> fail("Not enough characters remaining.")
                else -> {
                    u.charsUsed += text.length
                    val t = StubTask(nextTaskId++, u.id, text.length, u.remaining,
                        LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))).also { tasks += it }
                    ok(mapOf("task_id" to t.id, "message" to "Task submitted."), "Task submitted.")
                }
            }
        }
        "check_status" -> {
            val t = tasks.find { it.id == f["task_id"]?.toIntOrNull() && it.userId == u.id }
            if (t == null) fail("Task not found.")
            else {
                when (t.status) { "pending" -> { t.status = "processing"; t.progress = 50 }
                    "processing" -> { t.status = "completed"; t.progress = 100 } }
                val done = t.status == "completed"
                ok(mapOf("status" to t.status, "progress" to t.progress,
                    "cloud_link" to (if (done) link(t) else null), "message" to (if (done) "Voiceover ready!" else null)))
            }
        }
        else -> null
    }

    private fun link(t: StubTask) = "${base}files/task_${t.id}.wav"

    private fun taskItem(t: StubTask) = mapOf("id" to t.id, "text_length" to t.textLength, "characters_deducted" to t.textLength,
        "remaining_characters" to t.remainingAfter, "status" to t.status, "cdn_file" to (if (t.status == "completed") link(t) else ""),
        "progress" to t.progress, "created_at" to t.createdAt)

    // ── referrals ─────────────────────────────────────────
    private fun referrals(u: StubUser, action: String, f: Map<String, String>): MockResponse? {
        val target = { users.find { it.id == f["target_id"]?.toIntOrNull() && it.referrerId == u.id } }
        return when (action) {
            "get_referrals" -> ok(mapOf("referrals" to users.filter { it.referrerId == u.id }.map {
                mapOf("id" to it.id, "username" to it.username, "whatsapp" to it.whatsapp, "balance" to money(it.balance),
                    "package_title" to plan(it).first, "expires_at" to (it.expiresAt ?: ""), "status" to if (active(it)) "Active" else "Inactive")
            }, "base_discount" to 10))
            "create_referral" -> {
                val (n, e, p) = listOf("username", "email", "password").map { f[it].orEmpty().trim() }
                newAccountError(n, e, p)?.let { fail(it) } ?: run { newUser(n, e, p, u.id); ok(null, "Referral account created.") }
            }
            "transfer_funds" -> {
                val t = target() ?: return fail("Referral not found.")
                val amount = f["amount"]?.trim()?.toDoubleOrNull()
                when {
                    amount == null || amount.isNaN() || amount <= 0 -> fail("Invalid amount.")
                    amount > u.balance + 1e-9 -> fail("Insufficient balance.")
                    else -> {
                        u.balance = Math.round((u.balance - amount) * 100) / 100.0
                        t.balance = Math.round((t.balance + amount) * 100) / 100.0
                        ok(null, "Funds transferred.")
                    }
                }
            }
            "reset_password" -> {
                val t = target() ?: return fail("Referral not found.")
                val p = f["password"].orEmpty()
                if (p.length < 6) fail("Password must be at least 6 characters.") else { t.password = p; ok(null, "Password reset.") }
            }
            else -> null
        }
    }

    // ── voice clone ───────────────────────────────────────
    private fun clonesOf(u: StubUser) = clones.filter { it.userId == u.id }.map {
        mapOf("id" to it.id, "category_id" to 0, "category_name" to it.fullName, "voice_id" to "clone_${it.id}", "name" to it.name,
            "language" to null, "gender" to it.gender, "preview" to "${base}files/clone_${it.id}.wav", "voice_type" to "cloned")
    }

    private fun voiceClone(u: StubUser, action: String, f: Map<String, String>, files: Map<String, ByteArray>): MockResponse? = when (action) {
        "upload_voice" -> {
            val bytes = files["voice_sample"]
            when {
                f["voice_name"].isNullOrBlank() || f["full_name"].isNullOrBlank() -> fail("Voice name and full name are required.")
                bytes == null || bytes.isEmpty() -> fail("Voice sample is required.")
                else -> {
                    clones += StubClone(nextCloneId++, u.id, f["voice_name"]!!.trim(), f["gender"].orEmpty(), f["full_name"]!!.trim(), bytes)
                    val msg = "Voice uploaded successfully."
                    ok(mapOf("message" to msg), msg)
                }
            }
        }
        "get_cloned_voices" -> ok(mapOf("voices" to clonesOf(u)))
        "delete_voice" ->
            if (clones.removeIf { it.id == f["voice_id"]?.toIntOrNull() && it.userId == u.id }) ok(null, "Voice deleted.")
            else fail("Voice not found.")
        else -> null
    }

    // ── verification ──────────────────────────────────────
    private fun verify(u: StubUser, action: String): MockResponse? = when (action) {
        "generate_otp" -> {
            var code: String
            do code = "BRV-" + (100000..999999).random() while (code in codes.values)
            codes.remove(u.id); codes[u.id] = code; wrongCode -= u.id
            ok(mapOf("code" to code))
        }
        "check_status" -> {
            val v = if (u.verified == 1) 1 else if (u.id in wrongCode) 2 else 0
            ok(mapOf("verified" to v, "whatsapp" to if (v == 1) u.whatsapp else null))
        }
        else -> null
    }

    // ── files ─────────────────────────────────────────────
    private fun file(name: String): MockResponse {
        val m = Regex("(preview|task|clone)_(\\d+)\\.wav").matchEntire(name) ?: return fail("Not found.", 404)
        val id = m.groupValues[2].toInt()
        val bytes = when (m.groupValues[1]) {
            "preview" -> if (voices.any { it.int("id") == id }) silentWav() else null
            "task" -> if (tasks.any { it.id == id && it.status == "completed" }) silentWav() else null
            else -> clones.find { it.id == id }?.bytes
        } ?: return fail("Not found.", 404)
        return MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(bytes))
    }

    /** 0.1 s of silence: a 44-byte WAV header (8 kHz, mono, 16-bit) and zeros. */
    private fun silentWav(): ByteArray {
        val n = 1600
        return ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + n)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(n).array()
    }

    // ── helpers ───────────────────────────────────────────
    private fun json(code: Int, body: Any?) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private fun ok(data: Any?, message: String? = null) = json(200, mapOf("success" to true, "message" to message, "data" to data))
    private fun fail(message: String, code: Int = 200) = json(code, mapOf("success" to false, "message" to message, "data" to null))
    private fun money(v: Double) = String.format(Locale.US, "%.2f", v)
    private fun now() = LocalDateTime.now().format(FMT)
    private fun Row.int(k: String) = (this[k] as Number).toInt()
    private fun JsonObject.s(k: String) = get(k)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.i(k: String) = get(k).asInt

    private companion object { val FMT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss") }
}
