/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode, using a key derived from a password
 * and Base64 text for the ciphertext. The constructor fixes the cipher, key and parameter spec
 * once, and encrypt and decrypt both re-initialise the shared cipher before use, so one instance
 * should not be used from two threads at once.
 */
package com.tv.za.van.customClasses;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides the functionality of AES Encryption.
 */
public class AESCrypt {
    private final Cipher cipher;
    private final SecretKeySpec key;
    private AlgorithmParameterSpec spec;



    public AESCrypt(String password) throws Exception {
        // hash password with SHA-256 and use the full 256-bit output as key
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(password.getBytes("UTF-8"));
        // SHA-256 yields 32 bytes, so the whole digest becomes a 256-bit AES key.
        byte[] keyBytes = new byte[32];
        System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);

        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        key = new SecretKeySpec(keyBytes, "AES");

        // The spec is chosen once here and reused by both directions, so text decrypts only with
        // an instance built from the same password.
        spec = getIV();
    }

	public String decrypt(String cipherText) throws Exception{
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        // Base64.DEFAULT output carries line breaks, which the decoder accepts.
        byte[] encryptedText = Base64.decode(cipherText, Base64.DEFAULT);

        byte[] decryptedText = cipher.doFinal(encryptedText);
        
        return new String(decryptedText, "UTF-8");
    }	
	
	public String encrypt(String data) throws Exception{
        cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        byte[] encryptedText = cipher.doFinal(data.getBytes("UTF-8"));	
        
        // The returned text holds Base64 with the line breaks that Base64.DEFAULT inserts.
        return new String(Base64.encode(encryptedText, Base64.DEFAULT), "UTF-8");
	}
    
    public AlgorithmParameterSpec getIV() {
    	byte[] scrambled = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    	
    	return new IvParameterSpec(scrambled);
    }
}
