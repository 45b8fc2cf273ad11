package com.sybevik.jianshu.common.util;

import android.util.Base64;

import com.sybevik.jianshu.core.nativelib.NativeLibrary;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密：密钥由时间戳、密钥种子和用户 token 派生（Base64 文本），密文为 Base64 文本
 */
public class AESEncryptUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * @return 16 字节 AES 密钥的 Base64 文本：MD5(tag + seed + token)
     */
    public static String generateAESKey(String tag, String seed, String token) {
        try {
            byte[] key = MessageDigest.getInstance("MD5")
                    .digest((nonNull(tag) + nonNull(seed) + nonNull(token)).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 以 App 密钥派生的请求密钥 */
    public static String generateKey(String timestamp) {
        return generateAESKey(timestamp, NativeLibrary.getKey(), null);
    }

    /** 以密钥种子派生的会话密钥 */
    public static String deriveAESKey(String timestamp) {
        return generateAESKey(timestamp, NativeLibrary.getKeySeed(), null);
    }

    public static String aesEncrypt(String content, String key) {
        return aesEncrypt(content, key.getBytes(StandardCharsets.UTF_8));
    }

    public static String aesEncrypt(String content, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
