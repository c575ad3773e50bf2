package app.login;

/** The authorization screen's listener for an AuthTokenRequest. */
public interface AuthTokenListener extends RadioTypeUtils {
}
