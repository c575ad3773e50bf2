package player;

public class PlayerHelper {
}
