/*
 * Robolectric tests of the main activity against the stub server. One test launches with a grade
 * note and channel extras, checks that the extras reach shared preferences, waits for the home
 * tabs and then switches to mine. The other relaunches with three sets of extras and checks the
 * background image models the views were given.
 */
package com.priritro.appstore.phone

import com.priritro.appstore.phone.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {
    @Before
    fun startServer() {
        // Evaluated only for its side effect, so the server exists before launch starts any
        // request.
        server
    }

    @Test
    fun showsHomeThenMineFedByTheServerAndStoresTheExtras() {
        launch("note" to "X_G2", "apk_type" to "xx_std", "channel_type" to "ch1")
        assertEquals("xx_std", SpUtils[activity, "apk_type", ""])
        assertEquals("ch1", SpUtils[activity, "channel_type", ""])
        // The tabs arrive asynchronously, so this polls until the row holds exactly four.
        waitFor("home tabs") { view<android.widget.LinearLayout>(R.id.home_ll_title_v2).childCount == 4 }
        assertTrue(shown(R.id.home_rv_list_v2))
        assertFalse(shown(R.id.mine_tv_user_info_number_v2))

        view<android.view.View>(R.id.main_btn_mine).performClick()
        waitFor("mine page with user info") { shown(R.id.mine_tv_user_info_number_v2) && text(R.id.mine_tv_user_info_ucode_v2).contains("U") }
        assertFalse(shown(R.id.home_rv_list_v2))
        assertEquals("用户昵称:  请注册登录!", text(R.id.mine_tv_user_info_number_v2))
    }

    @Test
    fun bothBackgroundsFollowTheGradeOfTheNoteElseTheStoredCategorykind() {
        // Each case pairs one extra with the expected file suffix. Grade G3 in the note gives the
        // plain name, and G5 through categorykind gives _5. A note without a grade gives null,
        // which means both models must be empty strings.
        for ((extra, suffix) in listOf(("note" to "X_G3") to ".png", ("categorykind" to "Y_G5") to "_5.png", ("note" to "X") to null)) {
            launch(extra)
            val home = glideModel(view(R.id.home_iv_bg_v2)) as String
            val mine = glideModel(view(R.id.mine_iv_bg_v2)) as String
            if (suffix == null) {
                assertEquals("", home)
                assertEquals("", mine)
            } else {
                assertTrue(home, home.endsWith("/mfzw_main_bg$suffix"))
                assertTrue(mine, mine.endsWith("/mfzw_mine_bg$suffix"))
            }
        }
    }
}
