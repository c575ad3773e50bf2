package report;

public class ReadMenuReporter {
}
