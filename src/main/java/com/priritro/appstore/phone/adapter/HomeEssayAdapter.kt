/*
 * Shows each essay of a course as a row holding only its title; content and content_audio are not
 * bound here.
 */
package com.priritro.appstore.phone.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.priritro.appstore.phone.R
import com.priritro.appstore.phone.bean.QuestionBean

/** The essays of a course. */
class HomeEssayAdapter(layoutResId: Int, data: List<QuestionBean.DataDTO>?) :
    BaseQuickAdapter<QuestionBean.DataDTO, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: QuestionBean.DataDTO) {
        helper.setText(R.id.home_item_essay_tv_title, item.title)
    }
}
