/*
 * Converts a lock pattern to and from text of 1-based cell ids joined by '-': cells 0, 4, 8 become
 * "1-5-9", and decrypt splits on any non-digit and subtracts 1 from each id.
 */
package com.zennolix.app.lock.bolo.utils;

import android.content.Context;

import com.haibison.android.lockpattern.collect.Lists;
import com.haibison.android.lockpattern.util.IEncrypter;
import com.haibison.android.lockpattern.widget.LockPatternView;

import java.util.List;

public class LPEncrypter implements IEncrypter {

	@Override
	public char[] encrypt(Context context, List<LockPatternView.Cell> pattern) {
		// Stores the pattern as 1-based cell ids joined by '-'
		StringBuilder result = new StringBuilder();
		for (LockPatternView.Cell cell : pattern)
			result.append(Integer.toString(cell.getId() + 1)).append('-');
		// For an empty pattern the length is 0, so substring(0, -1) throws.
		return result.substring(0, result.length() - 1).toCharArray();
	}

	@Override
	public List<LockPatternView.Cell> decrypt(Context context, char[] encryptedPattern) {
		List<LockPatternView.Cell> result = Lists.newArrayList();
		// Consecutive non-digits produce empty tokens, and Integer.parseInt throws on those.
		String[] ids = new String(encryptedPattern).split("[^0-9]");
		for (String id : ids)
			result.add(LockPatternView.Cell.of(Integer.parseInt(id) - 1));
		return result;
	}

}
