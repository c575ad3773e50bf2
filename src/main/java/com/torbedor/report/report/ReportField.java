package com.torbedor.report.report;

/** Names of the problem reports (ReportHelper.report(field, params) sends them as events). */
public class ReportField {
    /** A book failed to open or a chapter failed to load. */
    public static final String OPEN_BOOK = "report_open_book";
}
