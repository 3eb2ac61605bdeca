package com.priritro.appstore.phone.bean

/** A title tab of the home page; a blank entityId is the featured tab. */
data class ConfigBean(val title: String?, val entityId: String?, val btn_default: String?, val btn_focused: String?)
