// Stand-in for the app's own sign-in and order server (not rebuilt), kept in memory: accounts by
// phone, SMS codes (logged instead of sent), login tokens and order strings.
package com.contrast.backend

import android.content.Context
import android.util.Log
import java.util.UUID
import kotlin.random.Random

class ContrastBackend private constructor() {
    class Response<T>(val success: Boolean, val message: String, val data: T? = null)

    class Order(val sign: String)

    private val passwords = HashMap<String, String>()
    private val codes = HashMap<String, String>()
    private val tokens = HashMap<String, String>()

    @Synchronized
    fun sendCode(phone: String): Response<Unit> {
        val code = Random.nextInt(100000, 1000000).toString()
        codes[phone] = code
        Log.i(TAG, "SMS $phone $code")
        return Response(true, "验证码已发送")
    }

    /** Only the phone's current code sets the password; the code is used up. */
    @Synchronized
    fun changePassword(phone: String, code: String, password: String): Response<Unit> {
        if (codes[phone] != code) return Response(false, "验证码错误")
        codes.remove(phone)
        passwords[phone] = password
        return Response(true, "密码修改成功")
    }

    /** A phone without a password yet is registered with this one. */
    @Synchronized
    fun login(phone: String, password: String): Response<String> {
        if (passwords.getOrPut(phone) { password } != password) return Response(false, "密码错误")
        val token = UUID.randomUUID().toString()
        tokens[token] = phone
        return Response(true, "登录成功", token)
    }

    /** Removes the account behind the token, with all its tokens. */
    @Synchronized
    fun cancelAccount(token: String?): Response<Unit> {
        val phone = tokens[token] ?: return Response(false, "账号不存在")
        passwords.remove(phone)
        tokens.values.removeAll { it == phone }
        return Response(true, "注销成功")
    }

    fun createOrderByAliPay(payId: Int, blueId: String): Response<Order> =
        Response(true, "下单成功", Order("out_trade_no=$payId-${System.currentTimeMillis()}&device_id=$blueId"))

    companion object {
        private const val TAG = "ContrastBackend"
        private val instance = ContrastBackend()

        @JvmStatic
        fun getInstance(context: Context): ContrastBackend = instance
    }
}
