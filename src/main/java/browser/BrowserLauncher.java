package browser;

public class BrowserLauncher {
}
