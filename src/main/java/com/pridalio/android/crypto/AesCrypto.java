package com.pridalio.android.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES(Advanced Encryption Standard) 암호화 방식 암호화 및 복호화 클래스
 */
public class AesCrypto {

    /**
     * 암호 복호화에 사용할 Cipher에서 사용할 transformation
     */
    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    /**
     * byte 형태의 Encryption Key를 이용해 byte 형태의 데이터를 암호화, PKCS5Padding 방식
     *
     * @param data byte로 변환된 데이터
     * @param secureKey 암호화에 사용할 key
     * @return 암호화 된 데이터, 또는 예외 발생 시 null
     */
    public static byte[] encrypt(byte[] data, byte[] secureKey) {
        return encryptWith(ALGORITHM, data, secureKey, null);
    }

    /**
     * byte 형태의 Encryption Key를 이용해 byte 형태의 데이터를 암호화
     *
     * @param algorithm Cipher transformation
     * @param data byte로 변환된 데이터
     * @param secureKey 암호화에 사용할 key
     * @param iv 초기화 벡터 또는 null
     * @return 암호화 된 데이터, 또는 예외 발생 시 null
     */
    private static byte[] encryptWith(String algorithm, byte[] data, byte[] secureKey, byte[] iv) {
        try {
            SecretKeySpec key = new SecretKeySpec(secureKey, "AES");
            IvParameterSpec ivSpec = (iv == null) ? null : new IvParameterSpec(iv);
            Cipher c = Cipher.getInstance(algorithm);
            c.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            return c.doFinal(data);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * byte 형태의 Decryption Key를 이용해 byte 형태의 데이터를 복호화, PKCS5Padding 방식
     *
     * @param data 복호화할 데이터
     * @param secureKey byte로 변환된 복호화 키
     * @return 복호화된 데이터, 또는 예외 발생 시 null
     */
    public static byte[] decrypt(byte[] data, byte[] secureKey) {
        return decryptWith(ALGORITHM, data, secureKey, null);
    }

    /**
     * byte 형태의 Decryption Key를 이용해 byte 형태의 데이터를 복호화
     *
     * @param algorithm Cipher transformation
     * @param data 복호화할 데이터
     * @param secureKey byte로 변환된 복호화 키
     * @param iv 초기화 벡터 또는 null
     * @return 복호화된 데이터, 또는 예외 발생 시 null
     */
    private static byte[] decryptWith(String algorithm, byte[] data, byte[] secureKey, byte[] iv) {
        try {
            SecretKeySpec key = new SecretKeySpec(secureKey, "AES");
            IvParameterSpec ivSpec = (iv == null) ? null : new IvParameterSpec(iv);
            Cipher c = Cipher.getInstance(algorithm);
            c.init(Cipher.DECRYPT_MODE, key, ivSpec);
            return c.doFinal(data);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
