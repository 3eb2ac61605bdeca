/*
 * Checks that cleanHtml strips tags, named and numeric entities and the blanks around the text,
 * and that it maps null to an empty string.
 */
package com.priritro.appstore.phone

import com.priritro.appstore.phone.utils.StringUtil
import org.junit.Assert.assertEquals
import org.junit.Test

class StringUtilTest {
    @Test
    fun cleanHtmlDropsTagsAndEntities() {
        assertEquals("读书破万卷，下笔如有神。", StringUtil.cleanHtml(" <p class=\"a\">读书&nbsp;破万卷，<br/>下笔如有神。&#12288;</p>"))
        assertEquals("", StringUtil.cleanHtml(null))
    }
}
