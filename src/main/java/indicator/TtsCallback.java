package indicator;

/**
 * How a tab indicator's two edges follow the page offset (0..1) while paging: type 0 moves the
 * leading edge first and the trailing edge later (the indicator stretches, then shrinks), type 1
 * moves both edges linearly.
 */
public abstract class TtsCallback {

    public abstract float getLeftOffset(float offset);

    public abstract float getRightOffset(float offset);

    public static TtsCallback create(int type) {
        return type == 1 ? new Linear() : new Smart();
    }

    static class Linear extends TtsCallback {
        @Override
        public float getLeftOffset(float offset) {
            return offset;
        }

        @Override
        public float getRightOffset(float offset) {
            return offset;
        }
    }

    static class Smart extends TtsCallback {
        private static final float FACTOR = 3.0f;

        @Override
        public float getLeftOffset(float offset) {
            // accelerating: the left edge starts slow and catches up at the end
            return (float) Math.pow(offset, FACTOR);
        }

        @Override
        public float getRightOffset(float offset) {
            // decelerating: the right edge leads
            return (float) (1.0 - Math.pow(1.0 - offset, FACTOR));
        }
    }
}
