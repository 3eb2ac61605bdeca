/*
 * Shows each featured masterpiece as a row with its title, and makes that title the view that
 * reports taps.
 */
package com.priritro.appstore.phone.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.priritro.appstore.phone.R
import com.priritro.appstore.phone.bean.SelectedMasterpiecesBean

/** The featured masterpieces; the title reports item-child clicks. */
class HomeFeaturedAdapter(layoutResId: Int, data: List<SelectedMasterpiecesBean.DataDTO>?) :
    BaseQuickAdapter<SelectedMasterpiecesBean.DataDTO, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: SelectedMasterpiecesBean.DataDTO) {
        // The same view shows the text and is registered for item-child clicks, so a tap on the
        // title, not on the rest of the row, reaches the listener with the row's position.
        helper.setText(R.id.home_featured_item_tv_title, item.title).addOnClickListener(R.id.home_featured_item_tv_title)
    }
}
