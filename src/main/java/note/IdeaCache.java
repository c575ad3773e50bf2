package note;

public class IdeaCache {
}
