package reading

/**
 * A stored chapter row: the chapter plus whether a recommendation was shown at its end.
 */
interface ChapterRecord : BaseChapterInfo {
    val isRecommended: Boolean
}
