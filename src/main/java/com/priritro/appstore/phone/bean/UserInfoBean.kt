/*
 * Gson target for user/info, read field by field as uPhoneNum, uCode, pName and pEndTime.
 */
package com.priritro.appstore.phone.bean

data class UserInfoBean(val uPhoneNum: String?, val uCode: String?, val pName: String?, val pEndTime: String?)
