/*
 * Carries the verification code that a generate-OTP call returns.
 */
package com.brarito.vip.api

data class GenerateOtpResponse(val code: String)
