// Replacement for the pattern-lock library's LockPatternUtils (com.haibison.android.lockpattern), which no
// registry serves: written for this project.
package com.haibison.android.lockpattern.widget;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class LockPatternUtils {

	private LockPatternUtils() {
	}

	/**
	 * @return the SHA-1 of the pattern, one byte per cell (its id, 0 to 8), as lower-case hex.
	 */
	public static String patternToSha1(List<LockPatternView.Cell> pattern) {
		byte[] ids = new byte[pattern.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = (byte) pattern.get(i).getId();
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(ids))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has SHA-1.
			throw new IllegalStateException(e);
		}
	}
}
