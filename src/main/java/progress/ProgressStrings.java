package progress;

public class ProgressStrings {
}
