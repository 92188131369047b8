/*
 * Robolectric tests that drive the account screens through their views. They click buttons, wait
 * for toasts and read the apptoken and pay_status preference entries. loginScreen, fill and
 * loggedIn chain the login flow, and loggedIn returns the restarted MainActivity on its mine tab.
 * After each test, PayTask.testResultStatus is reset, so no test starts with the 9000 that means
 * paid.
 */
package com.ku.edit

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.base.lib_base.utils.SPUtil
import com.contrast.backend.ContrastBackend
import com.ku.edit.activity.ForgetActivity
import com.ku.edit.activity.LoginActivity
import com.ku.edit.activity.MainActivity
import com.ku.edit.activity.PayActivity
import com.ku.edit.activity.PayProtocolActivity
import com.ku.edit.demo.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Jobs 13 to 17: VIP purchase, login, forgotten password, logout, deregister. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    @After
    fun unpaid() {
        PayTask.testResultStatus = "6001"
    }

    private fun loginScreen(): LoginActivity {
        // Without this entry the login button only toasts the consent refusal, as the second test
        // shows.
        SPUtil.save(app, "one", "one_key", "1")
        val main = mineTab()
        click(main, R.id.loginClick)
        return next(main, LoginActivity::class.java)
    }

    private fun fill(activity: LoginActivity, phone: String, password: String) {
        activity.findViewById<EditText>(R.id.phoneEdit).setText(phone)
        activity.findViewById<EditText>(R.id.passwordEdit).setText(password)
        click(activity, R.id.loginClick)
    }

    /** Logs in and returns the restarted app on its mine tab. */
    private fun loggedIn(phone: String, password: String): MainActivity {
        val login = loginScreen()
        fill(login, phone, password)
        // Login finishes its screen only on success, so this waits out the backend's IO coroutine.
        assertTrue(idleUntil { login.isFinishing })
        return mineTab(next(login, MainActivity::class.java))
    }

    /**
     * Compares with VISIBLE, so GONE and INVISIBLE both count as hidden.
     */
    private fun visible(main: MainActivity, id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun vipIsOfferedUntilAPaymentSucceeds() {
        val main = startMain()
        // With no pay_status stored yet, the VIP entry is shown.
        assertTrue(visible(main, R.id.vipClick))
        click(main, R.id.vipClick)
        val pay = next(main, PayActivity::class.java)
        click(pay, R.id.agreementClick)
        val protocol = next(pay, PayProtocolActivity::class.java)
        // The agreement page is found by its opening text among all the texts on its window.
        assertTrue(texts(protocol.window.decorView).any { it.startsWith("会员支付协议") })
        click(pay, R.id.toPayClick)
        awaitToast("支付失败")
        // A failed payment must leave pay_status unset rather than write any value.
        assertNull(SPUtil.getString(app, "pay_status", "pay_status_key"))
        // Switching the stub lets the same PayActivity succeed without reopening it.
        PayTask.testResultStatus = "9000"
        click(pay, R.id.toPayClick)
        awaitToast("支付成功")
        assertEquals("1", SPUtil.getString(app, "pay_status", "pay_status_key"))
        // A newly started main screen reads pay_status 1 and hides the VIP entry.
        assertFalse(visible(startMain(), R.id.vipClick))
    }

    @Test
    fun loginNeedsConsentAndTheRightPassword() {
        val main = mineTab()
        click(main, R.id.loginClick)
        awaitToast("您不同意用户协议与隐私政策，部分功能无法使用")
        // The refusal must not open any screen.
        assertNull(shadowOf(main).nextStartedActivity)
        val login = loginScreen()
        // The empty phone is reported first; after that, a phone with an empty password gets the
        // password prompt.
        fill(login, "", "")
        awaitToast("请输入手机号")
        fill(login, "13900000001", "")
        awaitToast("请输入密码")
        val home = loggedIn("13900000001", "secret")
        assertTrue(visible(home, R.id.loOutClick) && !visible(home, R.id.loginClick))
        val token = SPUtil.getString(app, "apptoken", "apptoken_key")!!
        val again = loginScreen()
        fill(again, "13900000001", "wrong")
        awaitToast("密码错误")
        // A wrong password keeps the login screen open and leaves the earlier token untouched.
        assertFalse(again.isFinishing)
        assertEquals(token, SPUtil.getString(app, "apptoken", "apptoken_key"))
    }

    @Test
    fun forgottenPasswordIsChangedOnlyWithTheSentCode() {
        val login = loginScreen()
        click(login, R.id.forgetClick)
        // Each call takes the ForgetActivity started from login, sends a code, fills the form and
        // submits; an empty code argument means the code actually sent is used.
        fun forget(code: String, toast: String) {
            val screen = next(login, ForgetActivity::class.java)
            screen.findViewById<EditText>(R.id.phoneEdit).setText("13900000002")
            click(screen, R.id.getCodeClick)
            awaitToast("验证码已发送")
            // Right after sending, the get-code button's text must read 119 instead of its label.
            assertEquals("119", screen.findViewById<TextView>(R.id.getCodeClick).text.toString())
            // The sent code is the last space-separated word of the newest ContrastBackend log
            // line.
            val sent = ShadowLog.getLogsForTag("ContrastBackend").last().msg.substringAfterLast(" ")
            screen.findViewById<EditText>(R.id.codeEdit).setText(code.ifEmpty { sent })
            screen.findViewById<EditText>(R.id.passwordEdit).setText("newpass")
            pickerReady()
            click(screen, R.id.pushClick)
            awaitToast(toast)
        }
        // A wrong code is rejected first; the forgotten-password screen is then reopened for a
        // second attempt with the real code.
        forget("000000x", "验证码错误")
        click(login, R.id.forgetClick)
        forget("", "密码修改成功")
        // The new password must work on the login screen that stayed open.
        fill(login, "13900000002", "newpass")
        awaitToast("登录成功")
    }

    @Test
    fun logoutClearsTokenAndPayStatus() {
        val main = loggedIn("13900000003", "secret")
        // A paid state is planted so that logout can be seen resetting it to 0 rather than
        // removing it.
        SPUtil.save(app, "pay_status", "pay_status_key", "1")
        click(main, R.id.loOutClick)
        assertNull(SPUtil.getString(app, "apptoken", "apptoken_key"))
        assertEquals("0", SPUtil.getString(app, "pay_status", "pay_status_key"))
        assertTrue(main.isFinishing)
        // The restarted app shows login and hides logout, because the token was removed.
        val restarted = mineTab(next(main, MainActivity::class.java))
        assertTrue(visible(restarted, R.id.loginClick) && !visible(restarted, R.id.loOutClick))
    }

    @Test
    fun deregisterRemovesTheAccountThenLogsOut() {
        val main = loggedIn("13900000004", "secret")
        // Drops the login toast, so only toasts from the deregister click remain.
        ShadowToast.reset()
        click(main, R.id.diSsMissClick)
        awaitToast("注销成功")
        assertNull(SPUtil.getString(app, "apptoken", "apptoken_key"))
        assertEquals("0", SPUtil.getString(app, "pay_status", "pay_status_key"))
        assertTrue(main.isFinishing)
        // After deregistering, the same phone logs in with a different password; the login test
        // shows that a live account refuses such a password.
        assertTrue(ContrastBackend.getInstance(app).login("13900000004", "another").success)
    }
}
