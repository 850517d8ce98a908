package be.lorrifen.tools;

public class StringUtils {

	/**
	 * True for null and for "". A string of spaces is not empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
