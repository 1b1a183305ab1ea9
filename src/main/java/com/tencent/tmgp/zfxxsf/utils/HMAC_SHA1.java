/*
 * Signs a string for the Midas API using HMAC-SHA1 and returns the result as Base64 text.
 */
package com.tencent.tmgp.zfxxsf.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 米大师接口签名
 */
public class HMAC_SHA1 {
    private static final String ALGORITHM = "HmacSHA1";

    public static String genHMAC(String data, String key) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            // Both the key and the data are encoded as UTF-8. NO_WRAP keeps the 20-byte digest as
            // one 28-character line with no line breaks.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
