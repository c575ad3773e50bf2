package reading

/**
 * A chapter of a book as seen by one user on one day.
 */
interface BaseChapterInfo {
    val userId: String
    val bookId: Int
    val chapterId: Int
    val date: Long
}
