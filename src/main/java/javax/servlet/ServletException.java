/*
 * A checked exception that carries a message and, in the second constructor, the underlying cause.
 */
package javax.servlet;

/**
 * The servlet could not start or answer.
 */
public class ServletException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServletException(String message) {
		super(message);
	}

	public ServletException(String message, Throwable cause) {
		super(message, cause);
	}
}
