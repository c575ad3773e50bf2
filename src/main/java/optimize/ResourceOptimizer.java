package optimize;

public class ResourceOptimizer {
}
