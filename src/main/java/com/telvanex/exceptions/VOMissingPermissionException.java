package com.telvanex.exceptions;

/**
 * Callers can catch VOException and read ERROR_SECURITY_MISSING_PERMISSION from it.
 */
public final class VOMissingPermissionException extends VOException {

	/**
	 * Creates a new VOMissingPermissionException
	 * 
	 * @param permission the permission that was missing
	 */
	public VOMissingPermissionException(String permission) {
		this(new String[]{permission});
	}

	/**
	 * Creates a new VOMissingPermissionException
	 * 
	 * @param permissions the permissions that were missing
	 */
	public VOMissingPermissionException(String[] permissions) {
		// Only the fixed status code is kept; neither the permission names nor any message reach
		// the exception.
		super(VOStatusCode.ERROR_SECURITY_MISSING_PERMISSION);
	}

}
