package chapterend

/** The chapter-end config as loaded by ChapterEndConfigFetcher: the recommendation settings. */
typealias ChapterEndConfig = recommend.RecommendConfig
