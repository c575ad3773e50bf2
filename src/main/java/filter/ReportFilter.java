package filter;

public class ReportFilter {
}
