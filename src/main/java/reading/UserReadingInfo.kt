/*
 * Immutable record of one user's reading position and duration, implementing ReadingInfo with
 * generated equality.
 */
package reading

data class UserReadingInfo(
        override val userId: String,
        override val bookId: Int,
        override val chapterId: Int,
        override val currentChapterPage: Int,
        override val date: Long,
        override val readingDuration: Long) : ReadingInfo
