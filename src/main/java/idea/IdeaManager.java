package idea;

public class IdeaManager {
}
