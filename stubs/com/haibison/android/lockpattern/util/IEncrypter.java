// Replacement for the pattern-lock library's encrypter interface (com.haibison.android.lockpattern), which
// no registry serves: written for this project; utils/LPEncrypter implements it.
package com.haibison.android.lockpattern.util;

import android.content.Context;

import com.haibison.android.lockpattern.widget.LockPatternView.Cell;

import java.util.List;

/**
 * Turns a pattern into the characters that are stored, and back.
 */
public interface IEncrypter {

	char[] encrypt(Context context, List<Cell> pattern);

	List<Cell> decrypt(Context context, char[] encryptedPattern);
}
