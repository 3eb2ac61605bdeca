/*
 * Gson target for the daily sentence; data may be absent, so it is nullable.
 */
package com.priritro.appstore.phone.bean

data class SentenceBean(val data: List<DataDTO>?) {
    data class DataDTO(val content: String?, val book_name: String?)
}
