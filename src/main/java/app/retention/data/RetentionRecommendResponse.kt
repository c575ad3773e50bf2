package app.retention.data

/** The retention recommendation as the fetcher names it. */
typealias RetentionRecommendResponse = retentiondata.RetentionRecommendResponse
