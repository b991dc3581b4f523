/*
 * Carries one startup check outcome as an int code; 0 means success and the constants 1 to 7 name
 * failures.
 */
package app.ui;

public class StartupResult {
	/**
	 * Stays STARTUP_SUCCESS until the constructor sets the given code.
	 */
	private int code = STARTUP_SUCCESS;

	public static final int ERR_ACTIVITY_FAILED = 4;
	public static final int ERR_APP_CHECK_FAILED = 3;
	public static final int ERR_CONNECTION_FAILED = 2;
	public static final int ERR_SESSION_FAILED = 1;
	public static final int ERR_NETWORK_UNAVAILABLE = 5;
	public static final int ERR_TRIAL_PERIOD_EXPIRED = 6;
	public static final int ERR_DEMO_PERIOD_EXPIRED = 7;
	public static final int STARTUP_SUCCESS = 0;

	public StartupResult(String s, int errCode) {
		setCode(errCode);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
