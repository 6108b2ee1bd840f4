/*
 * Encrypts a string with the RSA public key from the asset alc_public.pem. encrypt opens the asset
 * through the StatisticsConfig context, readPublicKey drops PEM boundary lines and joins the
 * base64 body, getPublicKey decodes it as X.509 key data, and encryptByPublicKey applies PKCS#1
 * v1.5 padding. The asset is read again on every call.
 */
package com.jalmelio.sdk.statistics.crypto;

import com.jalmelio.sdk.statistics.StatisticsConfig;

import org.bouncycastle.util.encoders.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Class: RSA
 * Note : RSA加密
 */
public class RSA
{

    public byte[] encrypt(String data)
            throws IOException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException
    {
        InputStream is = StatisticsConfig.getContext().getResources().getAssets().open("alc_public.pem");
        String key = readPublicKey(is);
        PublicKey pubKey = getPublicKey(key);
        is.close();
        // getBytes uses the platform charset; PKCS#1 padding allows at most the key size minus 11
        // bytes, such as 245 for a 2048-bit key, and longer input throws
        // IllegalBlockSizeException.
        return encryptByPublicKey(data.getBytes(), pubKey);
    }

    private byte[] encryptByPublicKey(byte[] data, PublicKey key)
            throws NoSuchPaddingException,
            NoSuchAlgorithmException,
            InvalidKeyException,
            BadPaddingException,
            IllegalBlockSizeException
    {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }


    private String readPublicKey(InputStream is)
            throws IOException
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        for (; ; )
        {
            // A blank line in the asset would make the charAt(0) check throw
            // StringIndexOutOfBoundsException.
            String line = br.readLine();
            if (line == null)
            {
                break;
            }
            // skip PEM header/footer lines
            if (line.charAt(0) != '-')
            {
                sb.append(line);
                // The Bouncy Castle Base64 decoder skips whitespace, so these separators do not
                // change the decoded key.
                sb.append('\r');
            }
        }
        return sb.toString();
    }

    private PublicKey getPublicKey(String key)
            throws UnsupportedEncodingException,
            NoSuchAlgorithmException,
            InvalidKeySpecException
    {
        byte[] keyBytes = Base64.decode(key);
        // Expects SubjectPublicKeyInfo DER, the body of a "BEGIN PUBLIC KEY" PEM; a PKCS#1 RSA key
        // body fails with InvalidKeySpecException.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(x509KeySpec);
    }
}
