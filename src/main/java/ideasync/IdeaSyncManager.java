package ideasync;

public class IdeaSyncManager {
}
