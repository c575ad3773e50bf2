package idea;

public interface IdeaCallback {
}
