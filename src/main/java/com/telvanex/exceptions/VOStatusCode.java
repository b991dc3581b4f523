package com.telvanex.exceptions;

/**
 * Status codes of the player SDK and its DRM layer.
 */
public enum VOStatusCode {
	/**
	 * SUCCESS is the only value that is not named as an error.
	 */
	SUCCESS,
	ERROR_GENERAL_FAILURE,
	ERROR_BAD_ARGUMENTS,
	ERROR_NOT_INITIALIZED,
	ERROR_SECURITY_MISSING_PERMISSION
}
