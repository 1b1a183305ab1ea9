/*
 * Helpers for request signing: an MD5 hex digest, and a canonical parameter string built from a
 * JSONObject.
 */
package com.tencent.tmgp.zfxxsf.utils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 签名工具
 */
public class LibMD5Utils {

    /**
     * 32位小写 MD5
     */
    public static String getMD5(String str) {
        try {
            // MD5 is always available in Java, so NoSuchAlgorithmException is turned into an
            // unchecked error instead of being declared.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into a value from 0 to 255, so each byte
                // gives exactly two hex digits (0x0a gives "0a"). The 16 bytes therefore make 32
                // lowercase characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 参数按 key 升序拼接为 k=v&k=v
     */
    public static String buildSignStr(JSONObject obj) {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        // The keys are sorted by natural String order, which is case-sensitive, so uppercase keys
        // come before lowercase ones. For example, {"b":2,"a":1} gives "a=1&b=2".
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Values are added through their string form without URL encoding. A nested object
            // appears as its JSON text, and an empty object gives "".
            sb.append(key).append("=").append(obj.opt(key));
        }
        return sb.toString();
    }
}
