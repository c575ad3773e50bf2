package idea;

public class IdeaLimitConfig {
}
