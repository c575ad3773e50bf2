package reading

/**
 * One reading-progress record: the page reached in a chapter and the time spent on it.
 */
interface ReadingInfo {
    val userId: String
    val bookId: Int
    val chapterId: Int
    val currentChapterPage: Int
    val date: Long
    val readingDuration: Long
}
