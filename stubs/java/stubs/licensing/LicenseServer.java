/*
 * Stand-in for the licence server that the app asks whether an install is licensed. It always
 * refuses: every install is answered as unlicensed, whatever key, setting or date it has.
 */
package stubs.licensing;

public class LicenseServer {

	/**
	 * Answers the licence request for the given package: never licensed.
	 */
	public static boolean isLicensed(String packageName) {
		return false;
	}
}
