/*
 * Groups several encoding helpers: hex conversion of byte arrays, RSA public-key encryption with a
 * hex modulus, DES encryption with zero padding, and a digit substitution code. The RSA path feeds
 * its cipher output through toHexString, so its result is lowercase hex. Failures in the RSA and
 * DES paths are caught; the methods then call LogHub and return an empty string or null instead of
 * throwing.
 */
package com.garvolio.infrastructure.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.garvolio.infrastructure.log.LogHub;

/**
 * 提供多种加密算法工具类
 */
public final class CryptoUtil {

    /*
     * byte[] to hex String
     */
    public static String toHexString(byte[] bytes){
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input yields null, not an empty string.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading zero so each byte takes exactly two characters,
            // e.g. 0x0A becomes "0a".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString().toLowerCase();
    }

    /**
     * Encrypts content with an RSA public key built from the hex modulus and
     * exponent 65537; returns the hex result, or "" on failure.
     */
    public static String rsaEncrypt(String content,String pem_n) {
        String en = "";
        try {
            KeyFactory keyf = null;
            try {
                keyf = KeyFactory.getInstance("RSA");
            } catch (NoSuchAlgorithmException e) {
                throw new Exception(e.getMessage());
            }
            RSAPublicKey pubKey = null;
            // The modulus is parsed as hexadecimal and the public exponent is fixed at 65537; a
            // non-hex modulus throws NumberFormatException, which the outer catch turns into an
            // empty result.
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(
                    pem_n, 16), new BigInteger("65537", 10));
            try {
                pubKey = (RSAPublicKey) keyf.generatePublic(keySpec);
            } catch (InvalidKeySpecException e) {
                throw new Exception(e.getMessage());
            }
            Cipher RSA_Cipher;
            if (pubKey != null) {
                try {
                    RSA_Cipher = Cipher.getInstance(
                            "RSA/NONE/PKCS1Padding");
                    RSA_Cipher.init(Cipher.ENCRYPT_MODE, pubKey);
                    // content is turned into bytes with the platform default charset before
                    // encryption.
                    en = CryptoUtil.toHexString(RSA_Cipher.doFinal(
                            content.toString().getBytes()));
                } catch (Exception e) {
                    LogHub.enableTrees();
                }
            }
        } catch (Exception e) {
            LogHub.enableTrees();
        }
        return en;
    }

    /**
     * DES 加密工具类
     */
    public static final class DesEncryptor {

        public static byte[] desEncrypt(byte[] toEncrypts, String key) {
            byte[] ecrypted = null;
            try {
                SecureRandom sr = new SecureRandom();
                // DESKeySpec uses the first eight bytes of the key and throws if there are fewer,
                // which ends in a null result.
                DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
                SecretKeyFactory keyFactory =
                        SecretKeyFactory.getInstance("DES");
                SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
                // 加密对象
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);
                // 修正长度 8的倍数
                int len = toEncrypts.length / 8
                        + (toEncrypts.length % 8 == 0 ? 0 : 1);
                // The length is rounded up to a multiple of eight and the tail is filled with
                // zeros; e.g. 10 bytes give len 2, which is a 16-byte block with six zero bytes.
                int modLen = len * 8;
                byte[] clearByte = new byte[modLen];
                for (int i = 0; i < toEncrypts.length; i++) {
                    clearByte[i] = toEncrypts[i];
                }
                for (int i = toEncrypts.length; i < clearByte.length; i++) {
                    clearByte[i] = 0;
                }
                ecrypted = cipher.doFinal(clearByte);
            } catch (Exception e) {
                LogHub.enableTrees();
            }
            return ecrypted;
        }

    }

    /**
     * 替代加密
     */
    public static final class SubstitutionCipher {

        /**
         * The alphabet reserves five characters per digit. encode uses only the first four of each
         * group, while decode maps any position back by dividing by five.
         */
        private static String ALPHABET =
                "UEuLNVOryQhpitDaJBdcvTxfYCWHZSbImwnPeKoFsXlkMzjARq";

        public static String encode(String src){
            String result ="";
            char [] array=src.toCharArray();
            char [] arr=ALPHABET.toCharArray();
            // Each input character must be a decimal digit, or Integer.valueOf throws. Digit d
            // becomes a random one of positions 5d to 5d+3, so the same input encodes differently
            // on each call; e.g. 3 maps to a position from 15 to 18.
            for(int i=0;i<array.length;i++){
                Random r=new Random();
                result+=arr[Integer.valueOf(String.valueOf(array[i]))*5
                        +r.nextInt(4)];
            }
            return result;
        }

        public static String decode(String src){
            String result ="";
            char [] array=src.toCharArray();
            // A character absent from the alphabet has index -1, and -1 / 5 is 0 in integer
            // division, so it decodes as the digit 0.
            for(char en : array){
                String temp=String.valueOf(en);
                result+=ALPHABET.indexOf(temp)/5;
            }
            return result;
        }

    }

}
