package ad;

public class AdManager {
}
