package com.zennolix.app.lock.bolo.vault.manager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LazyUtils {

	/**
	 * Copies everything from is to os and closes both, whatever the outcome. Returns true when
	 * the whole stream was copied.
	 */
	public static boolean CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 8192;
		boolean copied = false;
		try {
			byte[] bytes = new byte[buffer_size];
			int count;
			while ((count = is.read(bytes, 0, buffer_size)) != -1) {
				os.write(bytes, 0, count);
			}
			os.flush();
			copied = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
			try {
				os.close();
			} catch (IOException e) {
				// A cipher stream finishes its last block on close, so a failure here fails the copy.
				copied = false;
			}
		}
		return copied;
	}
}
