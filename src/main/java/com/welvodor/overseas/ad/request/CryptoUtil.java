package com.welvodor.overseas.ad.request;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    private static final int AES_SALT_LEN = 16;
    private static final String ALGORITHM_STR = "AES/ECB/PKCS5Padding";

    /**
     * 解密
     * @param src 原始数据
     * @param key 密钥，16位长度的字符串
     * @return 返回解密后的数据
     */
    public static String aesDecrypt(String src, String key) {
        if (key == null || key.length() != 16) {
            return null;
        }
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance(ALGORITHM_STR);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] base64decode = Base64Utils.INSTANCE.decode(src);
            byte[] data = cipher.doFinal(base64decode);
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException("数据解密出错");
        }
    }

    /**
     * 加密
     * @param src 原始数据
     * @param key 密钥，16位长度的字符串
     * @return 返回加密后的数据
     */
    public static String aesEncrypt(String src, String key) {
        if (key == null || key.length() != 16) {
            return null;
        }
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance(ALGORITHM_STR);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] bytes = cipher.doFinal(src.getBytes(StandardCharsets.UTF_8));
            return Base64Utils.INSTANCE.encode(bytes);
        } catch (Exception e) {
            throw new RuntimeException("数据加密出错");
        }
    }

    /**
     * 加密拼接工具方法
     * @param src 源数据
     * @return 返回组装好的数据 基本结构=关键salt反转值+加密后的源数据
     */
    public static String assembleData(String src) {
        String aesSalt = genAesSalt();
        String reverseSalt = reverseSalt(aesSalt);
        String aesEncryptedStr = aesEncrypt(src, aesSalt);
        return reverseSalt + aesEncryptedStr;
    }


    /**
     * 拆分工具方法
     * @param src 源数据
     * @return 返回加密前的原始数据，如果拆分失败，返回null
     */
    public static String disassemble(String src) {
        if (src.length() < AES_SALT_LEN) {
            return null;
        }
        String prefix = src.substring(0, AES_SALT_LEN);
        String restoreSalt = reverseSalt(prefix);
        String decryptStr = src.substring(AES_SALT_LEN);
        return aesDecrypt(decryptStr, restoreSalt);
    }

    /**
     * 生成AES加解密关键盐
     * @return 返回16位长度的字符串
     */
    public static String genAesSalt() {
        byte[] bytes = new byte[16];
        try {
            new SecureRandom().nextBytes(bytes);
            return Base64Utils.INSTANCE.encode(bytes).substring(0, 16);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 通用的盐值反转方法，从中间位置拆分，然后再拼接
     * @param salt 盐值对象
     * @return 返回反转后的值 原始为[0123456789abcdef] 反转后为[89abcdef01234567]
     */
    private static String reverseSalt(String salt) {
        if (salt != null && salt.length() == 16) {
            return salt.substring(8) + salt.substring(0, 8);
        }
        return salt;
    }
}
