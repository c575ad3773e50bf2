package epub;

public class DrmTokenManager {
}
