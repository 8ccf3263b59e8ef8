/*
 * Declares the app's general unchecked exception; the second constructor also keeps the underlying
 * cause for the stack trace.
 */
package app.exception;

/**
 * Failure of a server request or of the app's own processing. The message is meant to be shown
 * to the user and may be blank. Unchecked, so callers catch it only where they can report it.
 */
public class AppException extends RuntimeException {

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
