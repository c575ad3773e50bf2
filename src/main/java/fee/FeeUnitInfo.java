package fee;

/**
 * The fee unit a reward video unlocks (10 = whole book, otherwise chapters).
 */
public class FeeUnitInfo {

    public int feeUnit;

    public FeeUnitInfo(int feeUnit) {
        this.feeUnit = feeUnit;
    }
}
