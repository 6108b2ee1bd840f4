/*
 * Encrypts bytes with single DES in ECB mode with PKCS5 padding under a key the caller supplies. A
 * key and cipher are built anew on every call, and setup errors propagate as checked exceptions.
 */
package com.jalmelio.sdk.statistics.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Class: DES
 * Note : DES加密
 */
public class DES
{


    public byte[] encrypt(byte[] data, byte[] key)
            throws InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException
    {
        SecureRandom sr = new SecureRandom();
        // DESKeySpec reads the first 8 bytes of key and throws InvalidKeyException if fewer are
        // given.
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // ECB takes no IV, so the same data and key always give the same output.
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
        // Padding rounds output up to whole 8-byte blocks: 10 bytes in gives 16, and 16 in gives
        // 24.
        return cipher.doFinal(data);
    }
}
