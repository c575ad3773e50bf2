package player;

/** A reading position saved on the server from some device: where, when and from which device. */
public class PlayerHelper {
    /** Engine position string. */
    public String position;
    /** Time the position was saved, ms. */
    public long time;
    public String deviceName;
}
