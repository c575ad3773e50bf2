package idea;

public class PercentIdeaManager {
}
