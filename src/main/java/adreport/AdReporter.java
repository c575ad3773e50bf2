package adreport;

public class AdReporter {
}
