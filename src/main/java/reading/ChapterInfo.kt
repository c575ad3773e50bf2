package reading

/**
 * 章节信息
 * @param userId 用户id
 * @param bookId 书籍id
 * @param chapterId 章节id
 * @param date 更新时间
 * @param isRecommended 是否已推荐
 */
data class ChapterInfo(
    override val userId: String,
    override val bookId: Int,
    override val chapterId: Int,
    override val date: Long,
    override val isRecommended: Boolean
) : ChapterRecord
