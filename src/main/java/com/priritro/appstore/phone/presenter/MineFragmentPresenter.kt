/*
 * Sends the account requests (info, logout and login) as GETs through BasePresenter.request. Each
 * response parses into its own bean class and reaches the page's onLoadContribtorComplete(result)
 * typed as Any, so the page has to cast according to the call it made. No call chains another, and
 * failures reach onError.
 */
package com.priritro.appstore.phone.presenter

import com.priritro.appstore.phone.base.BasePresenter
import com.priritro.appstore.phone.bean.LoginAndRegisterBean
import com.priritro.appstore.phone.bean.UserInfoBean
import com.priritro.appstore.phone.callback.IView
import java.lang.reflect.Type

/** The user's requests; every result goes to the page's onLoadContribtorComplete. */
class MineFragmentPresenter : BasePresenter<IView<Any>>() {

    /**
     * Unlike the home presenter, there is no follow-up step after delivery.
     */
    private fun load(path: String, type: Type, vararg params: Pair<String, String?>) =
        request<Any>(path, type, *params) { view, bean -> view.onLoadContribtorComplete(bean) }

    /**
     * All six values, JSESSIONID and cookie included, go out as query parameters in the URL; null
     * ones are sent with no value.
     */
    fun getMineData(strJSESSIONID: String, apkType: String, channelType: String, uniqueStr: String, deviceName: String, cookie: String) =
        load("user/info", UserInfoBean::class.java, "JSESSIONID" to strJSESSIONID, "apk_type" to apkType,
            "channel_type" to channelType, "uniqueStr" to uniqueStr, "deviceName" to deviceName, "cookie" to cookie)

    /** Unbinds the phone number of this device's user. */
    fun logout(strJSESSIONID: String?, apkType: String?, channelType: String?, uniqueStr: String?, deviceName: String?, cookie: String?) =
        load("user/logout", LoginAndRegisterBean::class.java, "JSESSIONID" to strJSESSIONID, "apk_type" to apkType,
            "channel_type" to channelType, "uniqueStr" to uniqueStr, "deviceName" to deviceName, "cookie" to cookie)

    /** type 0 registers phone for this device, 1 logs it in. */
    fun login(type: Int, phone: String, uniqueStr: String?, deviceName: String?, uCode: String?, apkType: String?,
              channelType: String?, cookie: String?, note: String?) =
        load("user/login", LoginAndRegisterBean::class.java, "type" to type.toString(), "phone" to phone,
            "uniqueStr" to uniqueStr, "deviceName" to deviceName, "uCode" to uCode, "apk_type" to apkType,
            "channel_type" to channelType, "cookie" to cookie, "note" to note)
}
