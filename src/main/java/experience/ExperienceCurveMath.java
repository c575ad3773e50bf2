package experience;

/** Numbers of the reading-time curve. */
public class ExperienceCurveMath {

    /** The count as a number; 0 when empty or not a number. */
    public static float parseCount(String count) {
        if (count == null || count.length() == 0) {
            return 0f;
        }
        try {
            return Float.parseFloat(count.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** part / total, 0 when the total is 0. */
    public static float ratio(float part, float total) {
        return total == 0f ? 0f : part / total;
    }
}
