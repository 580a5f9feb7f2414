// Stand-in of the service's PHP backend, for runs and tests only; not part of the app.
package com.brarito.vip.stubs

/** One account of the stand-in; tests may change any field. packageId 0 is the free trial. */
class StubUser(
    var id: Int, var username: String, var email: String, var password: String,
    var balance: Double, var role: Int, var verified: Int, var whatsapp: String?,
    var packageId: Int, var charsTotal: Int, var charsUsed: Int, var inputLimit: Int,
    var expiresAt: String?, var referrerId: Int?,
    var startedAt: String? = null, var dateRegistered: String? = null,
) {
    val remaining: Int get() = maxOf(0, charsTotal - charsUsed)
}

/** A TTS task; each status check advances it (pending → processing → completed). */
class StubTask(val id: Int, val userId: Int, val textLength: Int, val remainingAfter: Int, val createdAt: String) {
    var status = "pending"
    var progress = 0
}

/** A cloned voice with its uploaded sample. */
class StubClone(val id: Int, val userId: Int, val name: String, val gender: String, val fullName: String, val bytes: ByteArray)
