/*
 * Strips tags and entities with two regexes: "<p>a&nbsp;b</p>" gives "ab", and null gives an empty
 * string.
 */
package com.priritro.appstore.phone.utils

object StringUtil {
    /** The text of html without its tags and entities. */
    fun cleanHtml(html: String?): String =
        (html ?: "").replace(Regex("<[^>]*>"), "").replace(Regex("&(#\\d+|[a-zA-Z]+);"), "").trim()
}
