/*
 * Turns reader counts into display text, switching to the 万 (ten-thousand) unit for large values,
 * and reads the bookId query parameter from a recommended book's URL.
 */
package app.recommend.data

import android.net.Uri
import java.text.DecimalFormat

class BookTextUtil {

    companion object {

        /** 阅读人数格式化 */
        fun formatReaderCount(count: Int): String {
            // <=9999人，直接展示，如：9999人
            if (count <= 9999) {
                return "${count}人在读"
            }

            // <=10万人，保留一位小数，如：9.1万人
            if (count <= 100000) {
                val wanVal = count / 10000.0
                // 91,234 gives 9.1234, shown as 9.1; 100,000 itself lands here as 10.0.
                return DecimalFormat("0.0").format(wanVal) + "万人在读"
            }

            // >10万人，只展示整数，如：12万人
            val wanInt = count / 10000
            // Integer division truncates, so 129,999 shows 12.
            return "${wanInt}万人在读"
        }

        /** 万单位 */
        fun formatWanCount(count: Int): String {
            return when {
                count < 10 -> "少于10"
                // This truncates too: 25,678 becomes 2万.
                count >= 10000 -> "%d".format(count / 10000) + "万"
                else -> "$count"
            }
        }

        /** 提取 bookId */
        fun RecommendBookItem.extractBookId(): String? {
            val url = this.url
            if (url.isNullOrEmpty()) {
                return null
            }
            val uri = Uri.parse(url)
            return uri?.getQueryParameter("bookId")
        }
    }
}
