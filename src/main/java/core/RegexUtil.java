package core;

/**
 * Input rules of the register form.
 */
public class RegexUtil {

	/** Only Chinese characters, letters, digits and underscores. */
	public static boolean stringCheck(String str) {
		// Must match the whole string; "+" makes an empty string fail.
		return str.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]+");
	}

	/** Starts with a letter; 5 to 12 letters, digits or underscores in all. */
	public static boolean isPwd(String str) {
		// Example: "a1234" passes, "1abcd" and "abcd" fail.
		return str.matches("[A-Za-z][A-Za-z0-9_]{4,11}");
	}
}
