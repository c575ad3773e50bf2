package model

/** The retention text as the fetcher names it. */
typealias RetentionBook = retentiondata.RetentionBook
