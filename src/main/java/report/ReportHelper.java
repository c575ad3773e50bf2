package report;

public class ReportHelper {
}
