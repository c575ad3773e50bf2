package readpage;

public class AdMemoryManager {
}
