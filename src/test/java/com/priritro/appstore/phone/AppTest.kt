/*
 * Base for Robolectric tests that start MainActivity with string extras and then poll. waitFor
 * advances the main looper in small steps while real time passes, so OkHttp's threads can answer
 * and their posted callbacks can run. The StubServer starts lazily, once per JVM, on port 18080.
 */
package com.priritro.appstore.phone

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priritro.appstore.phone.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.StubServer
import java.time.Duration

/** What the app's tests share: the stub server on the app's port, the app's start, waiting. */
abstract class AppTest {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    fun launch(vararg extras: Pair<String, String>): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).setClassName("com.priritro.appstore.phone", MainActivity::class.java.name)
        extras.forEach { intent.putExtra(it.first, it.second) }
        // setup runs create through resume and makes the activity visible, so both pages have
        // their views when launch returns.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return activity
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        // Gives up after 15 seconds of wall-clock time, naming what was awaited.
        val deadline = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            // Idling 20 ms of looper time runs the posted callbacks; the short sleep lets the
            // network threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    fun <V : View> view(id: Int): V = activity.findViewById(id)

    fun text(id: Int): String = view<TextView>(id).text.toString()

    fun shown(id: Int) = view<View>(id).isShown

    /** The item at position of the list id, once the list has laid it out. */
    fun item(id: Int, position: Int): View {
        val list = view<RecyclerView>(id)
        // Waits first, because a RecyclerView only has holders for positions it has laid out.
        waitFor("item $position of list") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** What Glide was last asked to load into the view: a URL or a resource id. */
    fun glideModel(view: ImageView): Any? {
        // Reads Glide's tag on the view and then, by reflection, the request's private model
        // field; returns null if Glide never loaded into the view.
        val request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) ?: return null
        return request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)
    }

    companion object {
        val server: StubServer by lazy { StubServer(18080).start() }
    }
}
