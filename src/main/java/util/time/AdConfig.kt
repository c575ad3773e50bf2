package util.time

/** The chapter-end config as held by AdConfigManager: the recommendation settings. */
typealias AdConfig = recommend.RecommendConfig
