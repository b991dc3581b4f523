package com.telvanex.exceptions;

/**
 * Checked exception that carries a VOStatusCode alongside an optional message; the code may be
 * null.
 */
public class VOException extends Exception {

	private VOStatusCode statusCode;
	
	/**
	 * Creates a new VOException.
	 * 
	 * @param statusCode the status code
	 */
	public VOException(VOStatusCode statusCode) {
		// The message is passed as null, so getMessage() returns null for this form.
		this(statusCode, null);
	}

	/**
	 * Creates a new VOException.
	 * 
	 * @param statusCode the status code
	 * @param msg an optional message
	 */
	public VOException(VOStatusCode statusCode, String msg) {
		super(msg);
		this.statusCode = statusCode;
	}

	/**
	 * Returns the status code.
	 * 
	 * @return the status code
	 */
	public VOStatusCode getStatusCode() {
		return this.statusCode;
	}

}
