package detail;

public class MagazineHelper {
}
