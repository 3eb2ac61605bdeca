/*
 * Gson target for the essay and question lists: a data array of titled entries.
 */
package com.priritro.appstore.phone.bean

data class QuestionBean(val data: List<DataDTO>) {
    data class DataDTO(val title: String?, val content: String?, val content_audio: String?)
}
