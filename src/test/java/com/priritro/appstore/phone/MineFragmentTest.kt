/*
 * Robolectric tests of the mine tab, each starting from openMine, which launches with the std or
 * mfyd apk type and waits until the server's user code is shown. Register and login go through a
 * real LoginAndRegisterActivity built from the intent the tab fired. Their effects are read back
 * from shared preferences, and from the tab after a pause and resume. The stub server keeps users
 * and registered phones in memory, so a number registered in one step is known to the next.
 */
package com.priritro.appstore.phone

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.priritro.appstore.phone.bean.LoginAndRegisterBean
import com.priritro.appstore.phone.ui.LoginAndRegisterActivity
import com.priritro.appstore.phone.ui.PaymentActivity
import com.priritro.appstore.phone.ui.fragment.MineFragment_v2
import com.priritro.appstore.phone.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest : AppTest() {
    /**
     * Read anew on each access, so waitFor sees the text change.
     */
    private val number get() = text(R.id.mine_tv_user_info_number_v2)

    private fun openMine(apkType: String = "xx_std") {
        server
        launch("apk_type" to apkType, "channel_type" to "ch1", "note" to "X_G2")
        view<View>(R.id.main_btn_mine).performClick()
        waitFor("user info") { shown(R.id.mine_tv_user_info_number_v2) && text(R.id.mine_tv_user_info_ucode_v2).contains("U") }
    }

    /**
     * Reads SpUtils with a default, so a key the app never wrote returns that default. The tests
     * pass the opposite of the expected value to prove the value was written.
     */
    private fun sp(key: String, default: Any) = SpUtils[activity, key, default]

    /** Opens the screen that button starts and submits phone there; returns the screen. */
    private fun submit(button: Int, phone: String): LoginAndRegisterActivity {
        view<ImageView>(button).performClick()
        // Robolectric only records the started intent, so the login screen is built and set up
        // from that intent by hand.
        val screen = Robolectric.buildActivity(LoginAndRegisterActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        screen.findViewById<EditText>(R.id.login_et_phone).setText(phone)
        screen.findViewById<Button>(R.id.login_btn_submit).performClick()
        return screen
    }

    /** Back on mine, the user info is loaded again. */
    private fun returnToMine(expectedNumber: String) {
        // The pause and resume cycle is what brings the reload, so the number text is polled
        // rather than read once.
        controller.pause().resume()
        waitFor("number $expectedNumber") { number == "用户昵称:  $expectedNumber" }
    }

    @Test
    fun opensWithTheServersUserInfoPlaceholdersAndDefaultSkin() {
        openMine()
        assertEquals("用户昵称:  请注册登录!", number)
        assertTrue(text(R.id.mine_tv_user_info_ucode_v2).matches(Regex("您的编号:  U\\d+")))
        assertFalse(shown(R.id.mine_tv_user_info_name_v2))
        assertFalse(shown(R.id.mine_tv_user_info_endtime_v2))
        assertTrue(text(R.id.mine_tv_user_info_device_v2).startsWith("设备信息:  "))
        // The version row ends in the channel_type extra, so ch1 gives 2.0_ch1.
        assertEquals("版本信息:  2.0_ch1", text(R.id.mine_tv_user_info_version_v2))
        assertEquals(false, sp("is_expire", true))
        assertEquals(R.drawable.mine_register_btn_v2, glideModel(view(R.id.mine_iv_register_v2)))
        // Note X_G2 selects the _2 background of the mfzw skin.
        assertTrue((glideModel(view(R.id.mine_iv_bg_v2)) as String).endsWith("/mfzw/bg/mfzw_mine_bg_2.png"))
    }

    @Test
    fun theMfydApkTypeGetsItsOwnSkin() {
        openMine("xx_mfyd")
        assertEquals(R.drawable.mfyd_mine_logout_btn_v2, glideModel(view(R.id.mine_iv_logout_v2)))
        assertTrue((glideModel(view(R.id.mine_iv_bg_v2)) as String).endsWith("/mfyd/bg/mine_bg.png"))
        assertEquals(activity.getColor(R.color.mine_yd_text_color), view<TextView>(R.id.mine_tv_user_info_version_v2).currentTextColor)
    }

    @Test
    fun registerBindsANewNumberThatMineShowsOnReturn() {
        openMine()
        // The login screen refuses an empty number itself, with a toast, and that screen stays
        // open.
        val empty = submit(R.id.mine_iv_register_v2, "")
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(empty.isFinishing)
        // Register sends type 0 and this device's unique_str.
        val intent: Intent = submit(R.id.mine_iv_register_v2, "13800000001").intent
        assertEquals(0, intent.getIntExtra("type", -1))
        assertEquals(sp("unique_str", ""), intent.getStringExtra("uniqueStr"))
        // The answer is asynchronous, so the test polls until is_login is stored.
        waitFor("registered") { sp("is_login", false) == true }
        assertEquals("13800000001", sp("phone_number", ""))
        returnToMine("13800000001")
    }

    @Test
    fun loginTakesARegisteredNumberAndShowsTheServersMessageOtherwise() {
        openMine()
        submit(R.id.mine_iv_login_v2, "13800000002")
        // An unregistered number gets code 1002 from the stub server, and the app shows that
        // message as a toast.
        waitFor("the server's message") { ShadowToast.getTextOfLatestToast() == "该手机号未注册" }
        submit(R.id.mine_iv_register_v2, "13800000002")
        waitFor("registered") { sp("is_login", false) == true }
        // Cleared by hand so that a later true can only come from the login.
        SpUtils.put(activity, "is_login", false)
        val login = submit(R.id.mine_iv_login_v2, "13800000002")
        assertEquals(1, login.intent.getIntExtra("type", -1))
        waitFor("logged in") { login.isFinishing }
        assertEquals(true, sp("is_login", false))
    }

    @Test
    fun paymentOpensThePaymentScreen() {
        openMine()
        view<ImageView>(R.id.mine_iv_payment_v2).performClick()
        assertEquals(PaymentActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutAsksForABoundNumberThenConfirmsAndClearsTheLogin() {
        openMine()
        view<ImageView>(R.id.mine_iv_logout_v2).performClick()
        // With no bound number, the logout click shows a toast instead of the confirm dialog.
        assertEquals("请您先绑定手机号~", ShadowToast.getTextOfLatestToast())
        submit(R.id.mine_iv_register_v2, "13800000003")
        returnToMine("13800000003")
        view<ImageView>(R.id.mine_iv_logout_v2).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // Polls for the success toast and the placeholder nickname together, since both follow the
        // asynchronous logout answer.
        waitFor("logged out") { ShadowToast.getTextOfLatestToast() == "注销成功！" && number == "用户昵称:  请注册登录!" }
        assertEquals(false, sp("is_login", true))
        assertEquals("", sp("phone_number", "x"))
    }

    @Test
    fun aProductShowsItsRowsAndStoresIsExpire() {
        openMine()
        // Gives the device's stub user a product directly, keyed by the stored unique_str.
        server.grantProduct(sp("unique_str", "") as String, "年卡会员", "2027-12-31")
        controller.pause().resume()
        waitFor("product rows") { shown(R.id.mine_tv_user_info_name_v2) }
        assertEquals("产品名称:  年卡会员", text(R.id.mine_tv_user_info_name_v2))
        assertEquals("到期时间:  2027-12-31", text(R.id.mine_tv_user_info_endtime_v2))
        // With a product present, is_expire is stored as true, the reverse of the default case
        // above.
        assertEquals(true, sp("is_expire", false))
    }

    @Test
    fun aLogoutAnswerOtherThanSuccessChangesNothing() {
        openMine()
        SpUtils.put(activity, "is_login", true)
        val mine = activity.supportFragmentManager.findFragmentByTag("mine") as MineFragment_v2
        // Feeds the fragment's callback the 1003 answer the stub server gives when no phone is
        // bound, bypassing the dialog.
        mine.onLoadContribtorComplete(LoginAndRegisterBean("1003", "未绑定手机号"))
        assertEquals(true, sp("is_login", false))
        // No toast is shown at all, so the latest toast text is null.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }
}
