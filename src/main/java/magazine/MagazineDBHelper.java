package magazine;

public class MagazineDBHelper {
}
