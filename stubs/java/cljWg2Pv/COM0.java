package cljWg2Pv;

/**
 * Stand-in for an obfuscated outside helper that HistoryActivity calls in a catch block. It
 * reports the exception and does nothing more.
 */
public final class COM0 {

	public static void J9OVZTuJ1hP1Xy(Exception e) {
		e.printStackTrace();
	}
}
