/*
 * Serializable so that the whole list can travel in an Intent extra.
 */
package com.priritro.appstore.phone.bean

import java.io.Serializable

data class SelectedMasterpiecesBean(val data: List<DataDTO>) : Serializable {
    data class DataDTO(val title: String?, val content: String?) : Serializable
}
