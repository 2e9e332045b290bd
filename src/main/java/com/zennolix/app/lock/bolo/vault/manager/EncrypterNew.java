package com.zennolix.app.lock.bolo.vault.manager;

import java.io.File;

/**
 * Encryption of vault videos, file to file. The cipher is streamed (see Security), so a video
 * never has to fit in memory.
 */
public class EncrypterNew {

	private static EncrypterNew _instance;

	public static EncrypterNew getInstance() {
		if (_instance == null) {
			_instance = new EncrypterNew();
		}
		return _instance;
	}

	private EncrypterNew() {
	}

	/**
	 * Writes the encryption of in to out. Returns true on success.
	 */
	public boolean encryptCompat(File in, File out) {
		return Security.saveEncrypt(out.getPath(), in.getPath());
	}

	/**
	 * Writes the decryption of the vault file in to out. Returns true on success.
	 */
	public boolean decrypt(File in, File out) {
		return Security.saveDecrypt(out.getPath(), in.getPath());
	}
}
