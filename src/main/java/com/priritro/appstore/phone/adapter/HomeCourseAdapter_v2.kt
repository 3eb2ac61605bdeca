/*
 * Binds each course of a title tab to a row: the kind's name and the title go into two text views,
 * and the background image is registered for item-child clicks rather than row clicks.
 */
package com.priritro.appstore.phone.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.priritro.appstore.phone.R
import com.priritro.appstore.phone.bean.TopicsCourseBean

/** The courses of a title tab; the item's background reports item-child clicks. */
class HomeCourseAdapter_v2(layoutResId: Int, data: List<TopicsCourseBean.ResultDTO>?) :
    BaseQuickAdapter<TopicsCourseBean.ResultDTO, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: TopicsCourseBean.ResultDTO) {
        // A null coursekind leaves the kind text empty instead of failing.
        helper.setText(R.id.home_item_course_tv_kind_v2, item.coursekind?.kindname)
            .setText(R.id.home_item_course_tv_title_v2, item.title)
            .addOnClickListener(R.id.include_home_item_course_iv_bg_v2)
    }
}
