/*
 * Converts bytes to and from hex, and hashes or encrypts strings. encrypt turns a UTF-8 string
 * into AES-CBC ciphertext and then lowercase hex; decrypt undoes the same two steps in reverse.
 * Each AES call derives its key afresh from AES_KEY. Failures are caught and returned as null or
 * an empty string instead of thrown.
 */
package com.lanbebex.sdk.Util;

import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LTEncryptDecrypt {
	private static final String AES_KEY = "YOUR_AES_KEY";
	
	private static final char[] s_hexDigits = new char[] {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	};
	
	private static final byte[] s_binDigits;
	
	static {
		// Indexed by character code; 'f' is 102, so 103 entries cover every hex digit. '0' and any
		// other unset character read as zero.
		s_binDigits = new byte[103];
        
        s_binDigits['1'] = 0x1;
        s_binDigits['2'] = 0x2;
        s_binDigits['3'] = 0x3;
        s_binDigits['4'] = 0x4;
        s_binDigits['5'] = 0x5;
        s_binDigits['6'] = 0x6;
        s_binDigits['7'] = 0x7;
        s_binDigits['8'] = 0x8;
        s_binDigits['9'] = 0x9;
        s_binDigits['A'] = 0xA;
        s_binDigits['B'] = 0xB;
        s_binDigits['C'] = 0xC;
        s_binDigits['D'] = 0xD;
        s_binDigits['E'] = 0xE;
        s_binDigits['F'] = 0xF;
        s_binDigits['a'] = 0xA;
        s_binDigits['b'] = 0xB;
        s_binDigits['c'] = 0xC;
        s_binDigits['d'] = 0xD;
        s_binDigits['e'] = 0xE;
        s_binDigits['f'] = 0xF;
	}
	
	/**
	 * Converts bytes to a lowercase hex string.
	 */
	public static String bin2hex(byte[] b){
		char[] out = new char[2 * b.length];
		for(int i = 0, j = 0; i < b.length; i++){
			// Each byte gives two characters, high nibble first; for example 0x3C gives '3' then
			// 'c'.
			out[j++] = s_hexDigits[(b[i] & 0xF0) >>> 4];
			out[j++] = s_hexDigits[b[i] & 0x0F];
		}
		return String.valueOf(out);
	}

	/**
	 * Converts a hex string to bytes; returns null for strings shorter than two characters.
	 */
	public static byte[] hex2bin(String h){
		if(h.length() < 2)  
		    return null;
		
		// An odd length drops the last character: "abc" gives the single byte 0xab. A character
		// coded above 'f' throws, which decrypt catches as a failure.
		byte[] b = new byte[h.length() / 2];
		for(int i = 0; i < b.length; i++)
			b[i] = (byte)((s_binDigits[h.charAt(2 * i)] << 4) | s_binDigits[h.charAt(2 * i + 1)]);
		
		return b;
	}
	
	/**
	 * MD5 digest as a hex string, or an empty string on failure.
	 */
	public static String MD5(String input){
		String res = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(input.getBytes());
			res = bin2hex(md5.digest());
		}catch (Exception e){
			e.printStackTrace();
		}
		return res;
	}
	
	
	/**
	 * AES encryption; returns null on failure.
	 */
	public static byte[] encryptAES(byte[] data){
        try {
        	KeyGenerator kgen = KeyGenerator.getInstance("AES");
        	// decryptAES repeats these key steps exactly. Any change here must be made there too,
        	// or earlier ciphertext will not decrypt.
        	SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());  
        	sr.setSeed(AES_KEY.getBytes());
            kgen.init(128, sr);
            Key key = new SecretKeySpec(kgen.generateKey().getEncoded(), "AES");            
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            
            // The IV is a zeroed array of the cipher's block size, the same in both methods, so no
            // IV is stored with the data.
            byte[] iv = new byte[cipher.getBlockSize()];
			AlgorithmParameterSpec ivps = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivps);
            return cipher.doFinal(data);
        } catch (Exception e) {
        	e.printStackTrace();
            return null;
        }
    }
	
	/**
	 * AES decryption; returns null on failure.
	 */
	public static byte[] decryptAES(byte[] data){
		try {
        	KeyGenerator kgen = KeyGenerator.getInstance("AES");
        	SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());  
        	sr.setSeed(AES_KEY.getBytes());  
            kgen.init(128, sr);
            Key key = new SecretKeySpec(kgen.generateKey().getEncoded(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            
            byte[] iv = new byte[cipher.getBlockSize()];
			AlgorithmParameterSpec ivps = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, key, ivps);
            return cipher.doFinal(data);
        } catch (Exception e) {
        	e.printStackTrace();
            return null;
        }
    }
	
	/**
	 * Encrypts a string and returns it hex encoded, or an empty string on failure.
	 */
	public static String encrypt(String src) {
        try {
        	byte[] srcBytes = src.getBytes("utf-8");
            // A null from encryptAES makes bin2hex throw, which lands in the catch and gives an
            // empty string.
            return bin2hex(encryptAES(srcBytes));  
        } catch (Exception e) {
        	e.printStackTrace();
            return "";
        }
	}
	
	/**
	 * Decrypts a hex encoded string, or returns an empty string on failure.
	 */
	public static String decrypt(String encrypted) {
        try {
        	// hex2bin returns null for input under two characters; that null fails decryption or
        	// string building and ends in the catch.
        	byte[] encryptedBytes = hex2bin(encrypted);
            return new String(decryptAES(encryptedBytes), "utf-8");
        } catch (Exception e) {
        	e.printStackTrace();
            return "";
        }
	}
}
