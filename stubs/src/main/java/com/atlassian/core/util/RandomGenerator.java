// Stand-in for Jira's API (atlassian-core): random text for store ids.
package com.atlassian.core.util;

import java.security.SecureRandom;

public class RandomGenerator {
	private static final SecureRandom random = new SecureRandom();

	public static String randomString(int length, boolean includeNumbers) {
		String chars = "abcdefghijklmnopqrstuvwxyz" + (includeNumbers ? "0123456789" : "");
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}
}
