package com.torbedor.iReader.read.ui;

/** A step the reader keeps until the book is open (e.g. a jump or an order asked for before then). */
public class PendingTask {
}
