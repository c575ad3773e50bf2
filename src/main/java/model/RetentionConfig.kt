package model

/** The retention config as the fetcher names it. */
typealias RetentionConfig = retentiondata.RetentionConfig
