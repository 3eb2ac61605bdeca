package com.priritro.appstore.phone.bean

/** The answer to login, register and logout: code "0000" is success, msg says why not. */
data class LoginAndRegisterBean(val code: String?, val msg: String?)
