package bubble;

public class IdeaBubble {
}
