package epub;

public class DrmTokenRequest {
}
