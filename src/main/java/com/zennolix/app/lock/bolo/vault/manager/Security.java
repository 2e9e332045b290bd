package com.zennolix.app.lock.bolo.vault.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zennolix.app.lock.bolo.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of vault files with AES under the app's fixed key. An encrypted file is a random
 * 16-byte IV followed by the AES/CBC/PKCS5Padding cipher text; it is streamed, so any size fits.
 * Also the app's plain OK/Cancel dialog.
 */
public class Security {

	private static final byte[] KEY = "bolo.vault#key16".getBytes();
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	/**
	 * Writes the encryption of the file src to the file dest. Returns true on success.
	 */
	public static boolean saveEncrypt(String dest, String src) {
		try {
			return encrypt(new FileInputStream(src), new FileOutputStream(dest));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the decryption of the vault file src to the file dest. Returns true on success.
	 */
	public static boolean saveDecrypt(String dest, String src) {
		try {
			return decrypt(new FileInputStream(src), new FileOutputStream(dest));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The decrypted content of the vault file at path.
	 */
	public static byte[] getDecryptBytes(String path) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!decrypt(new FileInputStream(path), out)) {
			throw new IOException("Cannot decrypt " + path);
		}
		return out.toByteArray();
	}

	/**
	 * Writes the encryption of bytes to the file at path. Returns true on success.
	 */
	public static boolean saveEncryptBytes(String path, byte[] bytes) {
		try {
			return encrypt(new ByteArrayInputStream(bytes), new FileOutputStream(path));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Encrypts in to out and closes both. Returns true on success.
	 */
	static boolean encrypt(InputStream in, OutputStream out) {
		try (InputStream input = in; OutputStream output = out) {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			output.write(iv);
			return LazyUtils.CopyStream(input, new CipherOutputStream(output, cipher(Cipher.ENCRYPT_MODE, iv)));
		} catch (IOException | GeneralSecurityException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Decrypts in to out and closes both. Returns true on success.
	 */
	static boolean decrypt(InputStream in, OutputStream out) {
		try (InputStream input = in; OutputStream output = out) {
			byte[] iv = new byte[IV_LENGTH];
			new DataInputStream(input).readFully(iv);
			return LazyUtils.CopyStream(new CipherInputStream(input, cipher(Cipher.DECRYPT_MODE, iv)), output);
		} catch (IOException | GeneralSecurityException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	/**
	 * Shows a dialog whose OK button runs action.onDone(). Only a dialog withCancel has a Cancel
	 * button and can be dismissed without OK.
	 */
	public static void showAlertDialog(Context context, String title, String message,
			boolean withCancel, final DialogAction action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(withCancel);
		builder.setPositiveButton(R.string.text_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (action != null)
					action.onDone();
			}
		});
		if (withCancel) {
			builder.setNegativeButton(R.string.text_dialog_cancel, null);
		}
		builder.create().show();
	}

	public interface DialogAction {
		void onDone();
	}
}
