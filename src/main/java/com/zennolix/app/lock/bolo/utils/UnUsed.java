/*
 * Provides AES helpers that turn text into Base64 ciphertext and back, plus a reader for asset
 * text files. put and get build the same 16-byte key from ABaseTransformer.seqKey, so get reverses
 * put for strings in the default charset. Each call creates its own Cipher. ReadFromfile returns
 * the asset's lines joined with no separators.
 */
package com.zennolix.app.lock.bolo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UnUsed {


    // Enable debugging logs
    private static boolean DEBUG = false;

    public static String get(String base64EncryptedString) {
        String decryptedText = null;
        try {
            // Input that is null or shorter than 4 chars returns null; after decryptedText is set
            // to "", any exception returns "" instead.
            if (base64EncryptedString == null || base64EncryptedString.length() < 4) return decryptedText;
            decryptedText = "";
            byte[] seedValue = ABaseTransformer.seqKey.getBytes();
            byte[] keyBytes = new byte[16];
            // The key is the first 16 bytes of seqKey; a shorter key leaves the rest zero, so a
            // 10-byte key fills indexes 0–9 and 10–15 stay 0.
            System.arraycopy(seedValue, 0, keyBytes, 0, Math.min(seedValue.length, keyBytes.length));
            byte[] encrypted = Base64.decode(base64EncryptedString, Base64.DEFAULT);
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); // cipher is not thread safe
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] decrypted = cipher.doFinal(encrypted);
            // Uses the default charset, matching the getBytes call in put.
            decryptedText = new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DEBUG) {
            if (decryptedText != null && base64EncryptedString != null)
                Log.e("getDecryptedJson()", base64EncryptedString + " to " + decryptedText);
        }
        return decryptedText;
    }

    @SuppressLint("TrulyRandom")
    public static String put(String clearText) {
        String base64EncryptedString = null;
        // Returns null for null input, and also when encryption throws, since
        // base64EncryptedString is still null then.
        if (clearText == null) return null;
        try {

            byte[] seedValue = ABaseTransformer.seqKey.getBytes();
            byte[] keyBytes = new byte[16];
            System.arraycopy(seedValue, 0, keyBytes, 0, Math.min(seedValue.length, keyBytes.length));
            byte[] clear = clearText.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); // cipher is not thread safe
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encryptedData = cipher.doFinal(clear);
            // Base64.DEFAULT inserts line breaks and a trailing newline, which the DEFAULT decode
            // in get accepts.
            base64EncryptedString = new String(Base64.encode(encryptedData, Base64.DEFAULT));
            if (DEBUG) {
                if (clearText != null && base64EncryptedString != null)
                    Log.e("getEncryptedText()", clearText + " to " + base64EncryptedString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64EncryptedString;
    }



    public static String ReadFromfile(String fileName, Context context) {
        BufferedReader input = null;
        InputStream fIn = null;
        InputStreamReader isr = null;
        StringBuilder returnString = new StringBuilder();
        try {
            AssetManager ast = context.getAssets();
            fIn = ast.open(fileName, AssetManager.ACCESS_UNKNOWN);
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            String line = "";
            // readLine drops line terminators, so an asset holding "a\nb" comes back as "ab".
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (isr != null)
                    isr.close();
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return returnString.toString();
    }

}
