/*
 * AES helpers in two pairs that cannot read each other's output. encrypt and decrypt work on raw
 * bytes with the provider's default AES transformation and no IV, and rethrow any failure
 * unchanged. encryptAES and decryptAES use CBC with PKCS5 padding and the fixed IV_STRING, carry
 * the ciphertext as Base64 text, and report failure by returning an empty string or null. Data
 * must be decrypted by the partner of the method that encrypted it.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyUtil;

import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncry {


    /**
     * Its 16 ASCII characters give the 16-byte IV that CBC needs; any other length makes cipher
     * init throw.
     */
    private static final String IV_STRING = "16-Bytes--String";

    public static byte[] encrypt( String content, String cmspassword ){
        try {

            // The password's bytes are used as the key unchanged, so they must be 16, 24 or 32
            // bytes long or init throws.
            byte[] raw = cmspassword.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES");//"算法/模式/补码方式"
            byte[] byte_content = content.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(byte_content);
            return  encrypted ;
        }catch (Throwable e){
            // The original exception, checked or not, reaches the caller unwrapped.
            throw sneakyThrow(e);
        }
    }

    public static byte[] decrypt( byte[] encrypted, String cmspassword  ){
        try {
            byte[] raw = cmspassword.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES");//"算法/模式/补码方式"
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] originalBytes = cipher.doFinal(encrypted);
            return originalBytes ;
        }catch (Throwable e){
            throw sneakyThrow(e);
        }
    }

    public static String encryptAES(String cleartext, String cmspassword) {
        try {
            byte[] rawKey = cmspassword.getBytes();
            byte[] result = cleartext.getBytes("UTF-8");
            SecretKeySpec keyspec = new SecretKeySpec(rawKey, "AES");
            byte[] initPara = IV_STRING.getBytes();
            IvParameterSpec iv = new IvParameterSpec(initPara);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, iv);
            // PKCS5 pads to whole 16-byte blocks, so a 5-byte text gives 16 bytes of ciphertext
            // and a 16-byte text gives 32.
            result = cipher.doFinal(result);

            return new String(Base64.encode(result));
        }catch (Throwable e){
            e.printStackTrace();
        }
        return "";
    }

    public static String decryptAES(String authResqJsonStr, String decodeRules) {
        try {
            byte[] encryptedData = Base64.decode(authResqJsonStr);
            byte[] rawKey = decodeRules.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            byte[] initPara = IV_STRING.getBytes();

            IvParameterSpec iv = new IvParameterSpec(initPara);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] result = cipher.doFinal(encryptedData);

            return new String(result, "UTF-8");
        }catch (Throwable e){
            e.printStackTrace();
        }
        // Unlike encryptAES, this returns null on failure, including for a wrong key or corrupted
        // Base64 input.
        return null;
    }

    /**
     * Rethrows any throwable unchecked, without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown as it is while the
        // compiler treats it as unchecked.
        throw (T) thrown;
    }

}
