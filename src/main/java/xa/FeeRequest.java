package xa;

public class FeeRequest {
}
