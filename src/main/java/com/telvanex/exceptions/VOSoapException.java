package com.telvanex.exceptions;

public final class VOSoapException extends VOException {

	/**
	 * Creates a new VOSoapException.
	 */
	protected VOSoapException() {
		// The status code is null here, so getStatusCode() on this exception returns null.
		super(null);
	}

}
