package callback;

public class CallbackRegistry {
}
