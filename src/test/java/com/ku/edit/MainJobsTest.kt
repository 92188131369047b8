/*
 * Checks the main screen and the mine tab under Robolectric: the consent dialog and its stored
 * answer, switching tabs, the double back press to leave, clearing the cache, and the about,
 * feedback, rating and privacy pages. Each test starts MainActivity through the shared helpers and
 * taps views by id. It follows each started activity with next, which checks the intent's class
 * and builds the activity from that intent. The consent answer is kept through SPUtil under "one"
 * and "one_key", and the consent test clears it before each start.
 */
package com.ku.edit

import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.base.lib_base.utils.SPUtil
import com.ku.edit.activity.FeedBackActivity
import com.ku.edit.activity.MainActivity
import com.ku.edit.activity.PrivacyActivity
import com.ku.edit.activity.VersionActivity
import com.ku.edit.demo.R
import com.ku.edit.fragment.HomeFragment
import com.ku.edit.fragment.MineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Jobs 1 to 3 and the mine tab's settings: 18 to 22. */
@RunWith(RobolectricTestRunner::class)
class MainJobsTest {
    @Test
    fun consentIsAskedUntilAnsweredAndLinksItsTexts() {
        // Runs twice: disagree must store "0" and agree "1", and either answer must close the
        // dialog.
        for ((button, answer) in listOf(R.id.disagreeClick to "0", R.id.agreeClick to "1")) {
            // Clearing the stored answer makes the dialog show on this start.
            SPUtil.save(app, "one", "one_key", null)
            val main = startMain()
            val dialog = ShadowDialog.getLatestDialog()
            // The agreement link opens PrivacyActivity with the agreement title and tv2 visible,
            // while the dialog stays open for the answer.
            dialog.findViewById<View>(R.id.xieyiClick).performClick()
            val agreement = next(main, PrivacyActivity::class.java)
            assertEquals("用户协议", agreement.findViewById<TextView>(R.id.titleTv).text)
            assertEquals(View.VISIBLE, agreement.findViewById<View>(R.id.tv2).visibility)
            dialog.findViewById<View>(button).performClick()
            assertEquals(answer, SPUtil.getString(app, "one", "one_key"))
            assertFalse(dialog.isShowing)
        }
        // Clears dialogs from the starts above, so getLatestDialog is null only if this last start
        // shows none.
        ShadowDialog.reset()
        startMain()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun tabsShowOneFragmentAndHighlightIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // mineTab taps mineClick and idles, so the fragment transaction has already run.
        val main = mineTab(controller.get())
        val fragments = main.supportFragmentManager.fragments
        // single throws unless exactly one fragment is visible, which tells hidden fragments from
        // shown ones.
        assertTrue(fragments.single { it.isVisible } is MineFragment)
        // Only the selected tab's view has a background.
        assertNotNull(main.findViewById<View>(R.id.mineView).background)
        assertNull(main.findViewById<View>(R.id.homeView).background)
        click(main, R.id.homeClick)
        idle()
        assertTrue(main.supportFragmentManager.fragments.single { it.isVisible } is HomeFragment)
        assertNull(main.findViewById<View>(R.id.mineView).background)
        // Recreated, as after a rotation: the restored fragments are reused, not added again.
        controller.recreate()
        // After recreate, exactly one fragment must still be visible; a second set added on
        // restore would make single fail.
        assertTrue(controller.get().supportFragmentManager.fragments.single { it.isVisible } is HomeFragment)
    }

    @Test
    fun twoBackPressesWithinThreeSecondsLeave() {
        val main = startMain()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first press only toasts.
        main.dispatchKeyEvent(back)
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        // Waiting 3.1 s, past the three-second window, makes the next press count as a first press
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        ShadowToast.reset()
        main.dispatchKeyEvent(back)
        assertFalse(main.isFinishing)
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        // A second press inside the window finishes the activity.
        main.dispatchKeyEvent(back)
        assertTrue(main.isFinishing)
    }

    @Test
    fun clearCacheEmptiesIt() {
        // A nested file shows that clearing removes folders too: the cache dir must end with no
        // entries at all.
        File(app.cacheDir, "a/b.tmp").apply { parentFile!!.mkdirs() }.writeText("x")
        click(mineTab(), R.id.clearClick)
        awaitToast("清理成功")
        assertEquals(0, app.cacheDir.list()!!.size)
    }

    @Test
    fun aboutShowsNameAndVersion() {
        val main = mineTab()
        click(main, R.id.aboutUsClick)
        val about = next(main, VersionActivity::class.java)
        assertEquals("视频剪辑", about.findViewById<TextView>(R.id.nameTv).text.toString())
        assertEquals("版本号：1.0", about.findViewById<TextView>(R.id.versionTv).text.toString())
    }

    @Test
    fun feedbackChecksFieldsSubmitsAndContacts() {
        val main = mineTab()
        click(main, R.id.feedbackClick)
        val feedback = next(main, FeedBackActivity::class.java)
        // An empty phone is checked before the content, so the two toasts come in this order.
        click(feedback, R.id.submitBtn)
        awaitToast("请输入手机号")
        feedback.findViewById<EditText>(R.id.phoneEt).setText("13800000000")
        click(feedback, R.id.submitBtn)
        awaitToast("请输入您宝贵的意见")
        feedback.findViewById<EditText>(R.id.contentEt).setText("好用")
        click(feedback, R.id.submitBtn)
        awaitToast("提交成功")
        // A complete form closes the page; the contact buttons are still tapped on the finishing
        // activity.
        assertTrue(feedback.isFinishing)
        click(feedback, R.id.wxClick)
        val clipboard = feedback.getSystemService(ClipboardManager::class.java)
        // The contact id must be the clipboard's first item.
        assertEquals("demo_wechat_id", clipboard.primaryClip!!.getItemAt(0).text)
        click(feedback, R.id.qqClick)
        // Only the scheme of the started intent's URI is checked.
        assertEquals("mqqwpa", shadowOf(feedback).nextStartedActivity.data!!.scheme)
    }

    @Test
    fun rateAndPrivacyOpenTheirPages() {
        val main = mineTab()
        click(main, R.id.encourageClick)
        // The rating button must start ACTION_VIEW on a market: URI.
        val market = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=com.example.ppt", market.dataString)
        click(main, R.id.privacyClick)
        val privacy = next(main, PrivacyActivity::class.java)
        assertEquals("隐私政策", privacy.findViewById<TextView>(R.id.titleTv).text)
        // The same PrivacyActivity as the consent link, but here tv2 is hidden.
        assertEquals(View.GONE, privacy.findViewById<View>(R.id.tv2).visibility)
    }
}
