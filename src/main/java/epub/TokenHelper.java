package epub;

public class TokenHelper {
}
