package com.quarotia;

import com.quarotia.util.CipherOption;
import com.quarotia.util.CryptoUtil;
import com.quarotia.util.RC4;
import com.quarotia.util.SimpleCrypto;

public class Cipher {

    private static final String AES_ALGORITHM = "AES/CBC/PKCS7Padding";

    /**
     * 암호화 타입
     */
    private CipherType cipherType = null;
    /**
     * 키 값
     */
    private String secretKey = null;
    /**
     * 초기화 벡터
     */
    private String aesInitialVector = null;

    /**
     * Instantiates a new cipher.
     *
     * @param cipherType the cipher type
     * @param secretKey the secret key
     * @param aesInitialVector the aes initial vector
     */
    public Cipher(CipherType cipherType, String secretKey, String aesInitialVector) {
        this.cipherType = cipherType;
        this.secretKey = secretKey;
        this.aesInitialVector = aesInitialVector;
    }

    @Override
    public String toString() {
        return "Cipher{" +
                "CipherType=" + ((cipherType != null) ? cipherType.getValue() : "null") +
                ", SecretKey=" + secretKey +
                ", AESInitialVector=" + aesInitialVector +
                "}";
    }

    /**
     * Gets the cipher type.
     *
     * @return the cipher type
     */
    public CipherType getCipherType() {
        return this.cipherType;
    }

    /**
     * Gets the secret key.
     *
     * @return the secret key
     */
    public String getSecretKey() {
        return this.secretKey;
    }

    /**
     * Gets the aes initial vector.
     *
     * @return the aes initial vector
     */
    public String getAESInitialVector() {
        return this.aesInitialVector;
    }

    /**
     * 암호화 한다.
     *
     * @param plainText 평문
     * @return the encrypted text
     */
    public String encrypt(String plainText) {
        if (cipherType == CipherType.RC4_40) {
            RC4 rc4;
            try {
                rc4 = new RC4(secretKey);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return CryptoUtil.bytes2Hex(rc4.rc4(plainText.getBytes()));
        }
        else if (cipherType == CipherType.AES_128_CBC) {
            CipherOption cipherOption = new CipherOption(AES_ALGORITHM, secretKey, aesInitialVector);
            try {
                return SimpleCrypto.encrypt(plainText, cipherOption);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * 복호화 한다.
     *
     * @param cipherText 암호문
     * @return the decrypted text
     */
    public String decrypt(String cipherText) {
        if (cipherType == CipherType.RC4_40) {
            RC4 rc4;
            try {
                rc4 = new RC4(secretKey);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            byte[] decryptedData = rc4.rc4(CryptoUtil.hex2Bytes(cipherText));
            return new String(decryptedData);
        }
        else if (cipherType == CipherType.AES_128_CBC) {
            CipherOption cipherOption = new CipherOption(AES_ALGORITHM, secretKey, aesInitialVector);
            try {
                return SimpleCrypto.decrypt(cipherText, cipherOption);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        else {
            return null;
        }
    }

}
