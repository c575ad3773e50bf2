package session;

public class SessionTimer {
}
