package report;

public class PageEffectReporter {
}
