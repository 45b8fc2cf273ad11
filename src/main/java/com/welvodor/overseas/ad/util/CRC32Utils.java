/*
 * Computes CRC-32 checksums with java.util.zip.CRC32 over a byte array or a stream, and builds a
 * hash from joined ids. Each call makes a new CRC32, so the shared instance keeps no state.
 */
package com.welvodor.overseas.ad.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * CRC32Utils类提供CRC32产生器的实现，该CRC32产生器结合了一组多项式来产生一个32位的校验码，以确保数据的完整性。
 */
public class CRC32Utils {

    private static CRC32Utils crc32 = new CRC32Utils();
    private static final int STREAM_BUFFER_LENGTH = 1024;

    private CRC32Utils() {
    }

    /**
     * 根据章节ID生成hash
     */
    public static long buildHash(String userId,Long chapterId ,Long bookid){
        // Joins the ids as userId_bookid_chapterId, with book before chapter, using the default
        // charset. Null ids become "null", and the result lies between 0 and 4294967295.
        String sId = String.valueOf(bookid);
        String cId = String.valueOf(chapterId);
        String userInfo = userId + "_"+ sId +"_"+  cId;
        return  CRC32Utils.getInstance().encrypt(userInfo.getBytes());
    }

    /**
     * 返回一个单例。
     *
     * @return
     */
    public static CRC32Utils getInstance() {
        return crc32;
    }

    public static void main(String[] args) {
        String s = "sdfsafasfa";

        byte[] bb = s.getBytes();
        CRC32Utils t = getInstance();

        long aa = t.encrypt(bb);
        System.err.println(aa);
    }

    /**
     * 用于计算字节数组的CRC-32校验和。
     *
     * @param b 用于更新校验和的字节
     * @return 返回CRC-32值
     */
    public long encrypt(byte[] b) {
        CRC32 crc32 = new CRC32();
        crc32.update(b);
        return crc32.getValue();
    }

    /**
     * 方法用于通过IO流更新当前CRC-32的校验和。
     *
     * @param in 用于更新当前CRC-32校验和的IO流
     * @return 返回CRC-32值
     */
    public long encrypt(InputStream in) throws IOException {

        byte[] streamBuffer = new byte[STREAM_BUFFER_LENGTH];

        // Reads 1024-byte chunks until read returns -1. The stream is not closed here, so the
        // caller still owns it.
        int bytesRead = in.read(streamBuffer, 0, STREAM_BUFFER_LENGTH);
        CRC32 crc32 = new CRC32();
        while (bytesRead > -1) {
            crc32.update(streamBuffer, 0, bytesRead);
            bytesRead = in.read(streamBuffer, 0, STREAM_BUFFER_LENGTH);
        }
        return crc32.getValue();
    }
}
