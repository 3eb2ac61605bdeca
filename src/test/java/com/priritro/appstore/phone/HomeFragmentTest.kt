/*
 * Drives the home page against the StubServer end to end: it taps tabs, courses, essays and
 * buttons, then checks which panels are shown, what text is bound and which image Glide was asked
 * for. Every test starts with four tabs and two courses loaded. Intents the page starts are taken
 * from the activity's shadow and, where needed, built into their own activity.
 */
package com.priritro.appstore.phone

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.priritro.appstore.phone.ui.PolicyActivity
import com.priritro.appstore.phone.ui.SelectedMasterpiecesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest : AppTest() {
    /**
     * Looked up on every use, because the view belongs to whichever activity the current test
     * launched.
     */
    private val tabs get() = view<LinearLayout>(R.id.home_ll_title_v2)

    @Before
    fun open() {
        // Touching the lazy property starts the server before the app's first request.
        server
        // MainActivity stores apk_type and hands every extra, note included, to the pages as
        // arguments; the expected backgrounds, tabs and courses below depend on them.
        launch("note" to "X_G2", "apk_type" to "xx_std")
        // Both counts are needed, because the tabs come from home/config and the courses from a
        // separate course/list request.
        waitFor("tabs and courses") { tabs.childCount == 4 && view<RecyclerView>(R.id.home_rv_list_v2).adapter!!.itemCount == 2 }
    }

    private fun tab(i: Int) = tabs.getChildAt(i) as ImageView

    /**
     * item waits for the row to be laid out, so this also waits for the list to catch up.
     */
    private fun courseTitle(position: Int) =
        item(R.id.home_rv_list_v2, position).findViewById<TextView>(R.id.home_item_course_tv_title_v2).text.toString()

    /** Switches to tab i and waits for the course list to start with firstCourse, or, for null, the masterpieces. */
    private fun clickTab(i: Int, firstCourse: String?) {
        tab(i).performClick()
        // The featured tab is recognised by its four masterpieces, a course tab by its first
        // title, which tells the new tab's courses apart from those shown before.
        if (firstCourse == null) waitFor("masterpieces") { view<RecyclerView>(R.id.include_rv_home_featured_list).adapter!!.itemCount == 4 }
        else waitFor("courses of tab $i") { courseTitle(0) == firstCourse }
    }

    /**
     * Taps the row's background, the view HomeCourseAdapter_v2 registers for item-child clicks,
     * not the row itself.
     */
    private fun openCourse(position: Int) =
        item(R.id.home_rv_list_v2, position).findViewById<ImageView>(R.id.include_home_item_course_iv_bg_v2).performClick()

    private fun clipboard() = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun opensWithGradeBackgroundFirstTabFocusedCoursesAndSentence() {
        // glideModel gives back the requested URL; only the file name is checked, not the server
        // part.
        assertTrue((glideModel(view(R.id.home_iv_bg_v2)) as String).endsWith("/mfzw_main_bg_2.png"))
        assertTrue((glideModel(tab(0)) as String).endsWith("tab2_focused.png"))
        assertTrue((glideModel(tab(1)) as String).endsWith("tab3_default.png"))
        assertEquals("第一单元 我的暑假生活", courseTitle(0))
        waitFor("daily sentence") { text(R.id.include_tv_home_featured_saying_book_name).isNotEmpty() }
        // The sentence must begin with one ideographic space and hold no <, > or &, that is, with
        // its markup already removed.
        assertTrue(text(R.id.include_tv_home_featured_saying_content).matches(Regex("　[^<>&]+")))
        assertTrue(text(R.id.include_tv_home_featured_saying_book_name).startsWith("一"))
    }

    @Test
    fun aTabWithoutEntityShowsTheFeaturedPanelAnyOtherItsCourses() {
        // Tab 3 is the tab expected to have no entityId, so it shows the featured panel instead of
        // courses.
        clickTab(3, null)
        assertTrue(shown(R.id.include_home_fragment_selected_masterpieces))
        assertFalse(shown(R.id.home_rv_list_v2))
        // Focus moves: the clicked tab takes its focused image, and the former tab goes back to
        // its default one.
        assertTrue((glideModel(tab(3)) as String).endsWith("tab1_focused.png"))
        assertTrue((glideModel(tab(0)) as String).endsWith("tab2_default.png"))
        clickTab(2, "第一篇 一次难忘的旅行")
        assertTrue(shown(R.id.home_rv_list_v2))
        assertFalse(shown(R.id.include_home_fragment_selected_masterpieces))
    }

    @Test
    fun aQuestionBankCourseOpensTheEssayPanelWithItsEssays() {
        // Course 1 of the first tab is expected to be a question-bank course, which opens the
        // essay panel rather than the long picture.
        openCourse(1)
        waitFor("essays") { view<RecyclerView>(R.id.include_essay_home_rv_list_v2).adapter!!.itemCount == 1 }
        assertTrue(shown(R.id.include_essay_home_rv_list_v2))
        assertFalse(shown(R.id.home_rv_list_v2))
        assertEquals("习作", text(R.id.include_essay_home_item_course_tv_title1_v2))
        assertEquals("第二单元", text(R.id.include_essay_home_item_course_tv_title2_v2))
        // The leading space is part of the expected text.
        assertEquals(" 秋天的雨", text(R.id.include_essay_home_item_course_tv_title3_v2))
        assertEquals("秋雨", (item(R.id.include_essay_home_rv_list_v2, 0) as TextView).text)
        // from an essay's content, the header's background goes back to the course's essays
        item(R.id.include_essay_home_rv_list_v2, 0).performClick()
        view<ImageView>(R.id.include_essay_home_item_course_iv_bg_v2).performClick()
        assertTrue(shown(R.id.include_essay_home_rv_list_v2))
        assertFalse(shown(R.id.include_fragment_home_v2_essay_list_item_content))
    }

    @Test
    fun aBeautifulEssayCourseOpensTheLongPictureWithItsButtons() {
        // Tab 1's second course is expected to be a beautiful-essay course, which opens the
        // long-picture panel.
        clickTab(1, "第一课 春天的色彩")
        openCourse(1)
        assertTrue(shown(R.id.include_fragment_home_v2_long_picture))
        assertEquals(" 家乡的小河", text(R.id.include_long_picture_home_item_course_tv_title3_v2))
        // The image arrives through ImageLoader's download, so the wait ends once the file is
        // handed to the view.
        waitFor("long image") { view<SubsamplingScaleImageView>(R.id.include_long_picture_imageView).hasImage() }
        view<ImageView>(R.id.include_long_picture_home_item_course_iv_bg_v2).performClick()
        // The tap swaps the header to a local drawable, so the Glide model is now a resource id,
        // not a URL.
        assertEquals(R.drawable.home_list_item_second_bg_v2, glideModel(view(R.id.include_long_picture_home_item_course_iv_bg_v2)))
        view<ImageView>(R.id.include_long_picture_home_item_course_iv_explain_v2).performClick()
        // nextStartedActivity removes the intent it returns, so each check sees only the newest
        // one.
        val policy = shadowOf(activity).nextStartedActivity
        assertEquals(PolicyActivity::class.java.name, policy.component!!.className)
        // The explain button must open the privacy policy; the default of -1 exposes a missing
        // extra.
        assertEquals(1, policy.getIntExtra("policy_type", -1))
        view<ImageView>(R.id.include_long_picture_home_item_course_iv_essay_v2).performClick()
        assertTrue(shown(R.id.include_fragment_home_v2_essay))
        assertFalse(shown(R.id.include_fragment_home_v2_long_picture))
    }

    @Test
    fun anEssayOpensItsContentToCopyReadAloudAndLeave() {
        openCourse(0)
        item(R.id.include_essay_home_rv_list_v2, 1).performClick()
        assertTrue(shown(R.id.include_fragment_home_v2_essay_list_item_content))
        assertEquals("学游泳", text(R.id.include_essay_list_item_content_tv_title))
        view<ImageView>(R.id.include_essay_list_item_content_iv_copy_btn).performClick()
        // Compared after trimming, so whitespace around the copied content does not matter.
        assertEquals("今年暑假，我终于学会了游泳。", clipboard().trim())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())

        // The source the page is expected to play for this essay, on the server's port.
        val audio = "http://127.0.0.1:18080/img/essay.wav"
        // Registers the source with ShadowMediaPlayer as 300 ms long, taking 2000 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), ShadowMediaPlayer.MediaInfo(300, 2000))
        val read = view<ImageView>(R.id.include_essay_list_item_content_iv_read_btn)
        val tapped = SystemClock.uptimeMillis()
        read.performClick()
        assertTrue(read.isSelected)
        // The click must return well before the 2000 ms preparation, so preparing has to be
        // asynchronous, with the button already selected.
        assertTrue("the tap waits for the audio to load", SystemClock.uptimeMillis() - tapped < 2000)
        // Selection must clear on completion, once preparation and the 300 ms of playback have run
        // on the idled looper.
        waitFor("playback to complete") { !read.isSelected }

        view<ImageView>(R.id.include_essay_list_item_content_iv_back_btn).performClick()
        assertTrue(shown(R.id.include_essay_home_rv_list_v2))
        assertFalse(shown(R.id.include_fragment_home_v2_essay_list_item_content))

        // leaving while it reads: the reading stops with the page
        item(R.id.include_essay_home_rv_list_v2, 0).performClick()
        // read is the content panel's button, reused for the newly opened essay.
        read.performClick()
        // No assertion follows: the test fails only if a callback throws while the looper runs
        // after the page is destroyed.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }

    @Test
    fun anAudioSourceThatCannotBeOpenedLeavesTheReadButtonIdle() {
        openCourse(0)
        item(R.id.include_essay_home_rv_list_v2, 0).performClick()
        // The source is registered to throw when set, so opening it fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:18080/img/essay.wav"), IOException("unreachable"))
        val read = view<ImageView>(R.id.include_essay_list_item_content_iv_read_btn)
        read.performClick()
        assertFalse(read.isSelected)
    }

    @Test
    fun aFeaturedMasterpieceOpensItsContentAndBackReturnsToTheFeaturedPanel() {
        clickTab(3, null)
        // Taps the title view, which HomeFeaturedAdapter reports as an item-child click; row 1 is
        // expected to be the masterpiece checked below.
        item(R.id.include_rv_home_featured_list, 1).findViewById<TextView>(R.id.home_featured_item_tv_title).performClick()
        assertTrue(shown(R.id.include_fragment_home_v2_essay_list_item_content))
        assertEquals("春晓", text(R.id.include_essay_list_item_content_tv_title))
        view<ImageView>(R.id.include_essay_list_item_content_iv_copy_btn).performClick()
        assertEquals("春眠不觉晓，处处闻啼鸟。", clipboard().trim())
        // Back returns to the panel the content was opened from, here the featured panel, not the
        // essays.
        view<ImageView>(R.id.include_essay_list_item_content_iv_back_btn).performClick()
        assertTrue(shown(R.id.include_home_fragment_selected_masterpieces))
        assertFalse(shown(R.id.include_fragment_home_v2_essay))
    }

    @Test
    fun moreListsTheMasterpiecesItIsHanded() {
        clickTab(3, null)
        view<ImageView>(R.id.include_iv_home_featured_more).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // The activity is built from the intent the page started, so the check covers what the
        // page put into that intent.
        val more = Robolectric.buildActivity(SelectedMasterpiecesActivity::class.java, intent).setup().get()
        // That activity's content is a bare RecyclerView, so it is the first child of
        // android.R.id.content.
        assertEquals(4, (more.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun thePolicyButtonsShowTheAgreementAndThePrivacyPolicy() {
        for ((button, textId) in listOf(R.id.home_iv_registration_agreement_btn_v2 to R.string.registration_agreement_text,
                R.id.home_iv_privacy_policy_btn_v2 to R.string.privacy_policy_text)) {
            view<ImageView>(button).performClick()
            // Built from the intent the page started, so a wrong policy_type shows up as the wrong
            // text.
            val policy = Robolectric.buildActivity(PolicyActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            // PolicyActivity's content is a ScrollView whose only child is the TextView.
            val scroll = policy.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            assertEquals(policy.getString(textId), (scroll.getChildAt(0) as TextView).text.toString())
        }
    }
}
