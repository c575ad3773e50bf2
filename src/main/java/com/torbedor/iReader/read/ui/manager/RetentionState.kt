package com.torbedor.iReader.read.ui.manager

/**
 * What the reader should offer when leaving a book, by how long it was read.
 */
enum class RetentionState {
    ShortRead,
    MediumRead,
    NoRetention
}
