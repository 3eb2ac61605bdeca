/*
 * Gson target for course/list: a result array of courses, each with an optional nested kind.
 */
package com.priritro.appstore.phone.bean

data class TopicsCourseBean(val result: List<ResultDTO>?) {
    data class ResultDTO(val item_id: String?, val title: String, val pictureHd: String?, val coursekind: CoursekindDTO?)

    data class CoursekindDTO(val kindname: String?)
}
