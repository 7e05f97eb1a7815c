/*
 * Encrypts and decrypts strings with AES, using a key and an IV that a CipherOption supplies as
 * hex. The public string methods turn the key and the ciphertext from hex into bytes and pass them
 * to the byte-array overloads. Those overloads build a new Cipher from the option's algorithm name
 * on every call.
 */
package com.quarotia.util;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
    
    public static String encrypt(String data, CipherOption opt) throws Exception {
        String keyStr = opt.getKey();
        byte[] key = CryptoUtil.hex2Bytes(keyStr);
        // The plaintext bytes come from the platform default charset, and decrypt rebuilds the
        // string the same way. A round trip therefore returns the same text only when both sides
        // use the same default.
        byte[] encData = encrypt(key, data.getBytes(), opt);
        // The ciphertext is handed back as hex, the form that decrypt expects as its encData
        // argument.
        return CryptoUtil.bytes2Hex(encData);
    }
    
    public static String decrypt(String encData, CipherOption opt) throws Exception {
        String keyStr = opt.getKey();
        byte[] key = CryptoUtil.hex2Bytes(keyStr);
        byte[] enc = CryptoUtil.hex2Bytes(encData);
        byte[] decData = decrypt(key, enc, opt);

        return new String(decData);
    }

    protected static byte[] encrypt(byte[] key, byte[] data, CipherOption opt) throws Exception {
        Key secretKey = new SecretKeySpec(key, "AES");
        // The transformation must accept an IV, because init always receives an IvParameterSpec.
        // The decoded key must also have a valid AES length.
        Cipher cipher = Cipher.getInstance(opt.getAlgorithm());
        byte[] ivKey = CryptoUtil.hex2Bytes(opt.getIV());
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivKey);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        byte[] result = cipher.doFinal(data);

        return result;
    }

    protected static byte[] decrypt(byte[] key, byte[] enc, CipherOption opt) throws Exception {
        Key secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance(opt.getAlgorithm());
        byte[] ivKey = CryptoUtil.hex2Bytes(opt.getIV());
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivKey);
        // An exception is thrown if the key, IV or padding does not match those used to encrypt.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        byte[] dec = cipher.doFinal(enc);

        return dec;
    }
}
