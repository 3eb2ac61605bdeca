/*
 * Hosts both pages in one container, adding each once under a tag and then switching between them
 * with show and hide, so neither page is recreated on a tab change. The buttons map to the tags by
 * index.
 */
package com.priritro.appstore.phone.ui

import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.priritro.appstore.phone.R
import com.priritro.appstore.phone.ui.fragment.HomeFragment_v2
import com.priritro.appstore.phone.ui.fragment.MineFragment_v2
import com.priritro.appstore.phone.utils.SpUtils

/**
 * The launcher: the home and mine pages as two tabs. The intent's extras become the pages'
 * arguments, and its apk_type, channel_type and categorykind are stored for the pages to read.
 */
class MainActivity : AppCompatActivity() {
    private val tags = arrayOf("home", "mine")
    private val tabs = intArrayOf(R.id.main_btn_home, R.id.main_btn_mine)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Missing extras leave the stored value in place; for example, a launch without
        // categorykind keeps the last one.
        for (key in arrayOf("apk_type", "channel_type", "categorykind")) {
            intent.getStringExtra(key)?.let { SpUtils.put(this, key, it) }
        }
        // After a recreation, the fragment manager restores both pages with their tags, so adding
        // them again would duplicate them.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            arrayOf(HomeFragment_v2(), MineFragment_v2()).forEachIndexed { i, page ->
                page.arguments = intent.extras
                transaction.add(R.id.main_fl_content, page, tags[i])
            }
            // commitNow, so that showTab below can find both pages by tag at once.
            transaction.commitNow()
        }
        tabs.forEachIndexed { i, id -> findViewById<Button>(id).setOnClickListener { showTab(i) } }
        showTab(0)
    }

    private fun showTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        tags.forEachIndexed { i, tag ->
            val page = supportFragmentManager.findFragmentByTag(tag)!!
            if (i == index) transaction.show(page) else transaction.hide(page)
            findViewById<Button>(tabs[i]).setTextColor(if (i == index) Color.parseColor("#0D47A1") else Color.DKGRAY)
        }
        transaction.commit()
    }
}
