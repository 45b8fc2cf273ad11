package com.welvodor.overseas.ad.request;

import java.util.Arrays;

public class DecodeStrUtils {

    /**
     * 加密字典的核心逻辑，控制加密和解密的过程对称性对齐
     */
    private static final char[] ENCODE_DIC = {
            'n', 'w', 'L', 't', 'S', '1', '6', 'm', 'o', 'b', 'd', 'Y', 'r', 'V', '9', 'k',
            'I', 'O', 'B', 'U', 'G', 'p', '3', 'H', '-', '2', 'M', '8', 'R', 'g', 'J', 'v',
            'D', 'E', '5', 'x', 'u', 'N', 's', 'e', 'y', 'a', 'P', 'K', 'Q', '4', 'A', 'X',
            '_', 'z', '0', 'j', 'i', 'T', 'Z', 'c', 'h', 'l', 'q', 'f', 'F', 'W', '7', 'C'
    };

    /**
     * 将加密字符和码表 映射成map
     */
    private static final byte[] DECODE_DIC = new byte[256];

    static {
        Arrays.fill(DECODE_DIC, (byte) -1);
        for (int i = 0; i < ENCODE_DIC.length; i++) {
            DECODE_DIC[ENCODE_DIC[i]] = (byte) i;
        }
    }

    /**
     * 解密后返回原始字节数组
     * @param str 需要解密的字符串
     * @return 返回解密后的字节数组
     */
    public static byte[] decode(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        if (str.length() == 1) {
            return new byte[0];
        }
        char[] chars = str.toCharArray();
        byte data1;
        byte data2;
        byte data3;
        byte data4;

        int groupCount = chars.length / 4;
        int leftOffset = chars.length % 4;
        byte[] output = new byte[(chars.length - 1) * 3 / 4 + 1];
        int posStart = 0;
        for (int i = 0; i < groupCount; i++) {
            int fourPos0 = posStart;
            int fourPos1 = posStart + 1;
            int fourPos2 = posStart + 2;
            int fourPos3 = posStart + 3;
            byte sourceData0 = DECODE_DIC[chars[fourPos0]];
            byte sourceData1 = DECODE_DIC[chars[fourPos1]];
            byte sourceData2 = DECODE_DIC[chars[fourPos2]];
            byte sourceData3 = DECODE_DIC[chars[fourPos3]];
            data1 = (byte) decrypt(fourPos0, sourceData0);
            data2 = (byte) decrypt(fourPos1, sourceData1);
            data3 = (byte) decrypt(fourPos2, sourceData2);
            data4 = (byte) decrypt(fourPos3, sourceData3);
            int threePos0 = i * 3;
            output[threePos0] = (byte) (data1 << 2 | data2 >>> 4);
            output[threePos0 + 1] = (byte) ((data2 << 4) | (data3 >>> 2));
            output[threePos0 + 2] = (byte) ((data3 << 6) | data4);
            posStart += 4;
        }

        if (leftOffset == 2) {
            // 剩余2个字符还原为1个字节
            int fourPos0 = posStart;
            int fourPos1 = posStart + 1;
            byte sourceData0 = DECODE_DIC[chars[fourPos0]];
            byte sourceData1 = DECODE_DIC[chars[fourPos1]];
            data1 = (byte) decrypt(fourPos0, sourceData0);
            data2 = (byte) decrypt(fourPos1, sourceData1);
            output[groupCount * 3] = (byte) ((data1 << 2) | (data2 >>> 4));
        } else if (leftOffset == 3) {
            // 剩余3个字符还原为2个字节
            int fourPos0 = posStart;
            int fourPos1 = posStart + 1;
            int fourPos2 = posStart + 2;
            byte sourceData0 = DECODE_DIC[chars[fourPos0]];
            byte sourceData1 = DECODE_DIC[chars[fourPos1]];
            byte sourceData2 = DECODE_DIC[chars[fourPos2]];
            data1 = (byte) decrypt(fourPos0, sourceData0);
            data2 = (byte) decrypt(fourPos1, sourceData1);
            data3 = (byte) decrypt(fourPos2, sourceData2);
            output[groupCount * 3] = (byte) ((data1 << 2) | (data2 >>> 4));
            output[groupCount * 3 + 1] = (byte) ((data3 >>> 2) | (data2 << 4));
        }
        return output;
    }

    /**
     * 还原每一个字符对应的6位值
     * @param index 当前字符在字符串中的位置
     * @param data1 当前字符在码表中的下标
     * @return 返回去掉位置偏移后的6位值
     */
    private static int decrypt(int index, int data1) {
        int temp = data1 - index % 64;
        if (temp < 0) {
            temp += 64;
        }
        return temp;
    }

    public static String encode(byte[] source) {
        if (source == null) {
            return "";
        }
        if (source.length == 0) {
            return new String(new char[]{ENCODE_DIC[0]});
        }
        int gCount = source.length / 3;
        int resetSlot = source.length % 3;
        char[] output = new char[((source.length * 4 - 1) / 3) + 1];
        int groupCount = 0;
        for (int i = 0; i < gCount; i++) {
            int threePosStart = i * 3;
            int threePos0 = threePosStart;
            int threePos1 = threePosStart + 1;
            int threePos2 = threePosStart + 2;
            int sourceByte0 = (source[threePos0] + 256) % 256;
            int sourceByte1 = (source[threePos1] + 256) % 256;
            int sourceByte2 = (source[threePos2] + 256) % 256;
            int fourPos = groupCount * 4;
            int fourPos0 = fourPos;
            int fourPos1 = fourPos + 1;
            int fourPos2 = fourPos + 2;
            int fourPos3 = fourPos + 3;
            output[fourPos0] = ENCODE_DIC[encrypt(fourPos0, sourceByte0 >>> 2)];
            output[fourPos1] = ENCODE_DIC[encrypt(fourPos1, ((sourceByte0 & 0x3) << 4) | (sourceByte1 >>> 4))];
            output[fourPos2] = ENCODE_DIC[encrypt(fourPos2, ((sourceByte1 & 0xf) << 2) | (sourceByte2 >>> 6))];
            output[fourPos3] = ENCODE_DIC[encrypt(fourPos3, sourceByte2 & 0x3f)];
            groupCount++;
        }
        if (resetSlot == 1) {
            int threePos = groupCount * 3;
            int threePos0 = threePos;
            int sourceByte0 = (source[threePos0] + 256) % 256;
            int fourPos = groupCount * 4;
            int fourPos0 = fourPos;
            int fourPos1 = fourPos + 1;
            output[fourPos0] = ENCODE_DIC[encrypt(fourPos0, (sourceByte0 >>> 2))];
            output[fourPos1] = ENCODE_DIC[encrypt(fourPos1, ((sourceByte0 & 0x3) << 4))];
        } else if (resetSlot == 2) {
            int threePos = groupCount * 3;
            int threePos0 = threePos;
            int threePos1 = threePos + 1;
            int sourceByte0 = (source[threePos0] + 256) % 256;
            int sourceByte1 = (source[threePos1] + 256) % 256;
            int fourPos = groupCount * 4;
            int fourPos0 = fourPos;
            int fourPos1 = fourPos + 1;
            int fourPos2 = fourPos + 2;
            output[fourPos0] = ENCODE_DIC[encrypt(fourPos0, (sourceByte0 >>> 2))];
            output[fourPos1] = ENCODE_DIC[encrypt(fourPos1, ((sourceByte0 & 0x3) << 4) | (sourceByte1 >>> 4))];
            output[fourPos2] = ENCODE_DIC[encrypt(fourPos2, ((sourceByte1 & 0xf) << 2))];
        }
        return new String(output);
    }

    /**
     * 加密 当前输出位置与6位原始值相加之和对64取模，作为在码表中的新下标
     * @param index 当前字符在输出字符串中的位置
     * @param DataIndex 当前的6位原始值
     * @return 返回当前字符在码表中的下标
     */
    private static int encrypt(int index, int DataIndex) {
        return (index + DataIndex) % 64;
    }
}
