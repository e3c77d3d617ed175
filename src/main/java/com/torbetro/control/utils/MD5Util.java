/*
 * Computes the MD5 digest of a string and returns it as 32 uppercase hex characters. Null or empty
 * input, or a missing MD5 algorithm, yields "".
 */
package com.torbetro.control.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 类别：工具类
 * 功能：生成MD5码
 */
public class MD5Util {

    /**
     * 功  能：将数据转换成MD5格式（大写十六进制）
     */
    public static String md5(String string) {
        byte[] hash;
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xFF makes the byte unsigned: byte -1 gives "ff", not "ffffffff". A
                // byte of 10 gives "a", which is then padded to "0a".
                String str = Integer.toHexString(b & 0xFF);
                if (str.length() == 1) {
                    str = "0" + str;
                }
                hex.append(str);
            }
            return hex.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
