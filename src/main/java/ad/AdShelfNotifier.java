package ad;

public class AdShelfNotifier {
}
