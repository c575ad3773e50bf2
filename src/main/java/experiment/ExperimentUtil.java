package experiment;

public class ExperimentUtil {
}
