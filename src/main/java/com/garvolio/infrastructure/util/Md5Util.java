/*
 * Computes the MD5 digest of a byte array as 32 lowercase hex characters.
 */
package com.garvolio.infrastructure.util;

import com.garvolio.infrastructure.log.LogHub;

import java.security.MessageDigest;

/**
 * MD5 工具类
 */
public final class Md5Util {

    /**
     * 计算字节数组的 MD5，返回十六进制字符串，失败时返回 null
     */
    public static String md5Hex(byte[] binaryData) {
        String retVal;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(binaryData);
            byte[] data = md5.digest();
            StringBuilder strBuilder = new StringBuilder();
            for (int i = 0; i < data.length; ++i) {
                String tempStr = Integer.toHexString(data[i] & 255);
                // Bytes below 16 get a leading zero, keeping two characters per byte; e.g. 0x05
                // becomes "05".
                if (tempStr.length() == 1) {
                    strBuilder.append('0');
                }
                strBuilder.append(tempStr);
            }
            retVal = strBuilder.toString();
        } catch (Exception e) {
            LogHub.enableTrees();
            retVal = null;
        }
        return retVal;
    }

}
