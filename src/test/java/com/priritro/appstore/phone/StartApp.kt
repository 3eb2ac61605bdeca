/*
 * Drives one manual run. It starts the stub server and launches with whichever extras are set as
 * system properties. It waits for the tabs and course rows, lets the images load, prints the home
 * screen and takes a screenshot, then clicks to mine and does the same. settle and show must
 * follow each waitFor, since images keep arriving after the views exist.
 */
package com.priritro.appstore.phone

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app under Robolectric with the stub server, as the README says: MainActivity with the
 * extras note, apk_type and channel_type from system properties; prints what each tab shows and
 * writes a screenshot of each to target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class StartApp : AppTest() {
    @Test
    fun start() {
        server
        // A property that is not set is dropped, so launch gets only the extras given, possibly
        // none.
        val extras = listOf("note", "apk_type", "channel_type").mapNotNull { k -> System.getProperty(k)?.let { k to it } }
        launch(*extras.toTypedArray())
        val tabs = view<LinearLayout>(R.id.home_ll_title_v2)
        waitFor("home tabs and courses") { tabs.childCount > 0 && view<RecyclerView>(R.id.home_rv_list_v2).childCount > 0 }
        settle()
        println("== home: extras $extras")
        // Prints the image model Glide was given for each tab.
        for (i in 0 until tabs.childCount) println("tab ${i + 1}: " + glideModel(tabs.getChildAt(i) as ImageView))
        show("home")
        view<View>(R.id.main_btn_mine).performClick()
        waitFor("user info") { shown(R.id.mine_tv_user_info_ucode_v2) && text(R.id.mine_tv_user_info_ucode_v2).contains("U") }
        settle()
        println("== mine")
        show("mine")
    }

    /** Lets the images that are on their way arrive. */
    private fun settle() = repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }

    private fun show(name: String) {
        printTexts(activity.window.decorView)
        val root = activity.window.decorView
        // The qualifier gives a 400 by 800 dp window at xhdpi, which is twice mdpi, so the bitmap
        // is about 800 by 1600 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and outputStream throws if target does
        // not exist.
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/$name.png")
    }

    private fun printTexts(view: View) {
        // isShown is false for any view inside a hidden parent, so hidden subtrees are skipped
        // entirely.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
