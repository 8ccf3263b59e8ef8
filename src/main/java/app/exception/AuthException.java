/*
 * A separate unchecked exception, not a subclass of AppException, so catching AppException does
 * not catch it.
 */
package app.exception;

/**
 * Rejected sign-in. Kept apart from AppException so that a login screen can tell the two cases
 * apart; the message is meant for the user.
 */
public class AuthException extends RuntimeException {

    public AuthException(String message) {
        super(message);
    }

    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
