/*
 * Builds a three-column grid in code and fills it from the Serializable bean in its intent,
 * reusing the home page's featured adapter and item layout.
 */
package com.priritro.appstore.phone.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priritro.appstore.phone.R
import com.priritro.appstore.phone.adapter.HomeFeaturedAdapter
import com.priritro.appstore.phone.bean.SelectedMasterpiecesBean

/** Lists, in three columns, the masterpieces it is handed. */
class SelectedMasterpiecesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.selected_masterpieces)
        // A missing extra yields null, which is passed on as the adapter's data.
        val bean = intent.getSerializableExtra("selected_masterpieces_serializable") as SelectedMasterpiecesBean?
        val list = RecyclerView(this)
        list.layoutManager = GridLayoutManager(this, 3)
        // No item-child listener is set here, so a tap on a title does nothing on this screen.
        list.adapter = HomeFeaturedAdapter(R.layout.common_home_featured_item_list, bean?.data)
        setContentView(list)
    }
}
