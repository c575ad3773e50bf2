package executor;

public class ExecutorFactory {
}
