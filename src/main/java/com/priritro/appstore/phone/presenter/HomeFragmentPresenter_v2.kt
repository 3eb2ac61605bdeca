/*
 * Builds the home page's GET requests on BasePresenter.request: each method names a path, a Gson
 * type and its query pairs. Every parsed bean, whatever its class, reaches the page's
 * onNetWork(any), so the page must tell results apart by their class. Only loadHomeData chains a
 * second request.
 */
package com.priritro.appstore.phone.presenter

import com.google.gson.reflect.TypeToken
import com.priritro.appstore.phone.base.BasePresenter
import com.priritro.appstore.phone.bean.ConfigBean
import com.priritro.appstore.phone.bean.QuestionBean
import com.priritro.appstore.phone.bean.SelectedMasterpiecesBean
import com.priritro.appstore.phone.bean.SentenceBean
import com.priritro.appstore.phone.bean.TopicsCourseBean
import com.priritro.appstore.phone.callback.IView
import java.lang.reflect.Type

/** The home page's requests; every result goes to the page's onNetWork. */
class HomeFragmentPresenter_v2 : BasePresenter<IView<Any>>() {

    /**
     * then runs only after a successful delivery to an attached page, so a failed first call never
     * starts the next one.
     */
    private fun load(path: String, type: Type, vararg params: Pair<String, String?>, then: () -> Unit = {}) =
        request<Any>(path, type, *params) { view, bean ->
            view.onNetWork(bean)
            then()
        }

    /** The title tabs of this grade, then the daily sentence. */
    fun loadHomeData(categorykind: String, apkType: String, version: String, channelType: String, cookie: String) =
        load("home/config", object : TypeToken<List<ConfigBean>>() {}.type,
            "categorykind" to categorykind, "apk_type" to apkType, "version" to version,
            "channel_type" to channelType, "cookie" to cookie) {
            // The sentence is requested only once the tabs have arrived, so the page sees the List
            // of ConfigBean before the SentenceBean.
            load("home/sentence", SentenceBean::class.java, "cookie" to cookie)
        }

    /**
     * A null entityId goes out as a bare entityId parameter with no value.
     */
    fun loadCourseList(entityId: String?, page: String, size: String, type: String, apkType: String, cookie: String) =
        load("course/list", TopicsCourseBean::class.java, "entityId" to entityId, "page" to page, "size" to size,
            "type" to type, "apk_type" to apkType, "cookie" to cookie)

    fun loadSelectedMasterpieces() = load("masterpieces", SelectedMasterpiecesBean::class.java)

    fun loadQuestions(page: Int) = load("questions", QuestionBean::class.java, "page" to page.toString())

    fun loadEssay(jsessionId: String, itemId: String?, cookie: String) =
        load("essay/list", QuestionBean::class.java, "JSESSIONID" to jsessionId, "item_id" to itemId, "cookie" to cookie)
}
