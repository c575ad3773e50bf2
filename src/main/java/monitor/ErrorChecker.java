package monitor;

public class ErrorChecker {
}
