/*
 * Declares the app's HTTP calls to a set of PHP endpoints as a Retrofit interface, each a
 * suspending function that returns the parsed response body. Most endpoints handle several
 * operations and pick one by an "action" value. That value is a defaulted form field on POSTs and
 * a defaulted query on GETs. On multipart uploads and on the dashboard call it is fixed in the URL
 * instead. Almost every call returns ApiResponse wrapping a typed payload, except
 * getNotifications. The interface keeps no state, so calls may be made in any order.
 */
package com.brarito.vip.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Retrofit generates the implementation, so these must be called from a coroutine. A non-2xx reply
 * surfaces as an HttpException rather than as an ApiResponse.
 */
interface ApiService {

    // ── Auth ──────────────────────────────────────────────
    @FormUrlEncoded
    @POST("auth.php")
    suspend fun login(@Field("action") action: String = "login",
                      @Field("username_email") usernameEmail: String,
                      @Field("password") password: String,
                      @Field("device_name") deviceName: String = "Brarito Android"): ApiResponse<LoginData>

    /**
     * This posts to the same auth.php as login, told apart only by the action field. It yields the
     * same LoginData shape as a login.
     */
    @FormUrlEncoded
    @POST("auth.php")
    suspend fun register(@Field("action") action: String = "register",
                         @Field("username") username: String,
                         @Field("email") email: String,
                         @Field("password") password: String): ApiResponse<LoginData>

    /**
     * The action field is the only parameter, and the Unit payload type means any data in the
     * reply is not used.
     */
    @FormUrlEncoded
    @POST("auth.php")
    suspend fun logout(@Field("action") action: String = "logout"): ApiResponse<Unit>

    /**
     * This reaches auth.php by GET, so the action travels as a query parameter instead of a form
     * field.
     */
    @GET("auth.php")
    suspend fun getMe(@Query("action") action: String = "me"): ApiResponse<LoginData>

    /**
     * This sends the token as the id_token form field. The device name defaults to the same text
     * login uses.
     */
    @FormUrlEncoded
    @POST("auth.php")
    suspend fun googleAuth(@Field("action") action: String = "google_auth",
                           @Field("id_token") idToken: String,
                           @Field("device_name") deviceName: String = "Brarito Android"): ApiResponse<LoginData>

    // ── App Config ────────────────────────────────────────
    @GET("app_config.php")
    suspend fun getAppConfig(): ApiResponse<AppConfig>

    // ── Notifications ─────────────────────────────────────
    @GET("get_notifications.php")
    suspend fun getNotifications(@Query("user_id") userId: Int): NotificationResponse

    /**
     * Both ids are sent as integer form fields, so a caller must already know the news id from a
     * fetched notification.
     */
    @FormUrlEncoded
    @POST("mark_notification_read.php")
    suspend fun markNotificationRead(@Field("user_id") userId: Int,
                                     @Field("news_id") newsId: Int): ApiResponse<Unit>

    // ── Dashboard ─────────────────────────────────────────
    @GET("dashboard.php?action=get_dashboard")
    suspend fun getDashboard(): ApiResponse<DashboardData>

    // ── Profile ───────────────────────────────────────────
    @GET("profile.php")
    suspend fun getProfile(@Query("action") action: String = "get"): ApiResponse<ProfileData>

    /**
     * The new password and its confirmation are both sent as they are. Nothing here compares them
     * before the request goes out.
     */
    @FormUrlEncoded
    @POST("profile.php")
    suspend fun changePassword(@Field("action") action: String = "change_password",
                               @Field("current_password") currentPassword: String,
                               @Field("new_password") newPassword: String,
                               @Field("confirm_password") confirmPassword: String): ApiResponse<Unit>

    /**
     * The payload is typed Any, so callers get no typed data back and can rely only on the
     * wrapper's own fields.
     */
    @FormUrlEncoded
    @POST("profile.php")
    suspend fun updateWhatsapp(@Field("action") action: String = "update_whatsapp",
                               @Field("whatsapp") whatsapp: String): ApiResponse<Any>
    // ── TTS (Text to Speech) ──────────────────────────────
    @GET("tts.php")
    suspend fun getTtsStats(@Query("action") action: String = "get_stats"): ApiResponse<TtsStatsResponse>

    /**
     * This starts a generation task on tts.php. Its result is meant to be followed by checkStatus
     * with the returned task id, on the same endpoint.
     */
    @FormUrlEncoded
    @POST("tts.php")
    suspend fun generateTts(@Field("action") action: String = "generate_tts",
                            @Field("text") text: String,
                            @Field("voice_id") voiceId: Int,
                            @Field("voice_type") voiceType: String,
                            @Field("language") language: String): ApiResponse<TtsGenerateResponse>

    /**
     * The action text "check_status" is also used by checkVerificationStatus. The two are
     * separated only by their endpoint, tts.php here.
     */
    @FormUrlEncoded
    @POST("tts.php")
    suspend fun checkStatus(@Field("action") action: String = "check_status",
                            @Field("task_id") taskId: Int): ApiResponse<TtsStatusResponse>

    // ── Referrals ─────────────────────────────────────────
    @FormUrlEncoded
    @POST("referrals.php")
    suspend fun getReferrals(@Field("action") action: String = "get_referrals"): ApiResponse<ReferralsResponse>

    /**
     * This sends the new account's credentials as form fields to referrals.php, with an untyped
     * payload.
     */
    @FormUrlEncoded
    @POST("referrals.php")
    suspend fun createReferral(@Field("action") action: String = "create_referral",
                               @Field("username") username: String,
                               @Field("email") email: String,
                               @Field("password") password: String): ApiResponse<Any>

    /**
     * The amount is a String, so it is sent exactly as passed, for example "10.50". No numeric
     * formatting or checking happens in this interface.
     */
    @FormUrlEncoded
    @POST("referrals.php")
    suspend fun transferFunds(@Field("action") action: String = "transfer_funds",
                              @Field("target_id") targetId: Int,
                              @Field("amount") amount: String): ApiResponse<Any>

    /**
     * This sends the target id and the new password in plain form fields, next to the other
     * referral actions.
     */
    @FormUrlEncoded
    @POST("referrals.php")
    suspend fun resetReferralPassword(@Field("action") action: String = "reset_password",
                                      @Field("target_id") targetId: Int,
                                      @Field("password") password: String): ApiResponse<Any>

    // ── Voice Clone ───────────────────────────────────────
    @Multipart
    @POST("voice_clone.php?action=upload_voice")
    suspend fun uploadVoice(
        @Part("voice_name") voiceName: RequestBody,
        @Part("gender") gender: RequestBody,
        @Part("full_name") fullName: RequestBody,
        @Part voiceSample: MultipartBody.Part
    ): ApiResponse<UploadVoiceResponse>

    /**
     * This reads the list over GET, while deleteVoice on the same endpoint needs a form POST.
     */
    @GET("voice_clone.php")
    suspend fun getClonedVoices(@Query("action") action: String = "get_cloned_voices"): ApiResponse<ClonedVoicesData>

    /**
     * The voice id is sent as an integer form field, with the action defaulting to delete_voice.
     */
    @FormUrlEncoded
    @POST("voice_clone.php")
    suspend fun deleteVoice(@Field("action") action: String = "delete_voice",
                            @Field("voice_id") voiceId: Int): ApiResponse<Any>
    // ── Verification ──────────────────────────────────────
    @FormUrlEncoded
    @POST("verify.php")
    suspend fun checkVerificationStatus(@Field("action") action: String = "check_status"): ApiResponse<VerificationStatusResponse>

    /**
     * This takes no input beyond its action, so the OTP is produced for whatever context the
     * server applies to the request.
     */
    @FormUrlEncoded
    @POST("verify.php")
    suspend fun generateOtp(@Field("action") action: String = "generate_otp"): ApiResponse<GenerateOtpResponse>

    // ── Billing ───────────────────────────────────────────
    @Multipart
    @POST("billing.php?action=add_fund")
    suspend fun addFund(
        @Part("usd_amount") usdAmount: RequestBody,
        @Part("pkr_amount") pkrAmount: RequestBody,
        @Part proofImage: MultipartBody.Part
    ): ApiResponse<Unit>
    // ── Voices ────────────────────────────────────────────
    @GET("tts.php")
    suspend fun getVoices(@Query("action") action: String = "get_voices"): ApiResponse<TtsVoicesData>

    // ── Tools ─────────────────────────────────────────────
    @GET("tools.php")
    suspend fun getTools(): ApiResponse<ToolsData>

    // ── History ───────────────────────────────────────────
    @GET("history.php")
    suspend fun getHistory(@Query("limit") limit: Int = 500): ApiResponse<HistoryData>

    // ── Subscribe ─────────────────────────────────────────
    @FormUrlEncoded
    @POST("subscribe.php")
    suspend fun subscribePackage(@Field("action") action: String = "subscribe",
                                 @Field("package_id") packageId: Int): ApiResponse<Unit>
}
