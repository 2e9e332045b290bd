package com.zennolix.app.lock.bolo.vault.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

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
		try {
			return Security.encrypt(new FileInputStream(in), new FileOutputStream(out));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the decryption of the vault file in to out. Returns true on success.
	 */
	public boolean decrypt(File in, File out) {
		try {
			return Security.decrypt(new FileInputStream(in), new FileOutputStream(out));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
