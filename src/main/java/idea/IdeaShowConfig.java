package idea;

public class IdeaShowConfig {
}
