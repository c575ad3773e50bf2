package report;

public class ReportManager {
}
