// Replacement for the pattern-lock library's InvalidEncrypterException (com.haibison.android.lockpattern),
// which no registry serves: written for this project.
package com.haibison.android.lockpattern.util;

/**
 * Thrown when the encrypter for the stored pattern cannot be made.
 */
public class InvalidEncrypterException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidEncrypterException() {
		super();
	}
}
