/*
 * Decodes standard Base64 text into bytes, returning null instead of throwing when the input is
 * malformed. `decode` first compacts the characters in place with `stripWhitespace`, then checks
 * that the remaining length is a multiple of four. It converts every group of four characters
 * except the last through `decodeTable`. The last group is handled separately, because it may end
 * in one or two '=' characters and so yield one, two or three bytes.
 */
package com.sybevik.jianshu.common.util;

import java.util.Arrays;

public final class Base64Decoder
{
	// Static Fields.
	//
	private static final	byte []		decodeTable		= new byte [128] ;
	private static final	char []		encodeTable		= new char [ 64] ;

	// Class Initialization.
	//
	static
	{
		//Initialize Decoder Table
		Arrays.fill (decodeTable, (byte) -1) ;

		// Fills the table as A-Z → 0..25, a-z → 26..51 and 0-9 → 52..61, so that 'C' gets 2, 'c'
		// gets 28 and '2' gets 54.
		for (int index = 'Z'; 'A' <= index; --index)
		{
			decodeTable [index] = (byte) (index - 'A') ;
		}

		for (int index = 'z'; 'a' <= index; --index)
		{
			decodeTable [index] = (byte) (26 + index - 'a') ;
		}

		for (int index = '9'; '0' <= index; --index)
		{
			decodeTable [index] = (byte) (52 + index - '0') ;
		}

		decodeTable ['+'] = 62 ;
		decodeTable ['/'] = 63 ;

		//Initialize Encoder Table
		for (int index =  0; index <= 25; ++index)
		{
			encodeTable [index] = (char) ('A' + index) ;
		}

		for (int index = 26, offset = 0; index <= 51; ++index, ++offset)
		{
			encodeTable [index] = (char) ('a' + offset) ;
		}

		for (int index = 52, offset = 0; index <= 61; ++index, ++offset)
		{
			encodeTable [index] = (char) ('0' + offset) ;
		}

		encodeTable [62] = '+' ;
		encodeTable [63] = '/' ;
	}

	/**
	 * The `c < 128` test has to come first because it keeps the array index in range. '=' fails
	 * this check because its table entry is -1.
	 */
	private static boolean isBase64Char(char c)
	{
		return (c < 128) && (decodeTable[c] != -1);
	}

	public static byte[] decode(String encoded){
		if (encoded == null){
			return null;
		}
		
		char[] base64Data;
		base64Data = encoded.toCharArray();
		
		// Shifts the non-whitespace characters to the front of the same array, so only the first
		// `length` entries are meaningful after this call.
		int length = stripWhitespace(base64Data);
		byte[] decodedData = null;
		// Input must already be padded. For example "TWE" (length 3) gives null, but "TWE=" is
		// accepted.
		if (length % 4 != 0) {
			return null;
		}
		int quadCount = length / 4;
		if (quadCount == 0) {
			return new byte[0];
		} else {
			// Sized for full groups. The padded branches below copy into a shorter array when
			// fewer bytes come out.
			decodedData = new byte[quadCount * 3];
			
			int dataIndex = 0;
			int quadIndex = 0;
			int decodedIndex = 0;
			// Stops one group early, which leaves `quadIndex` at `quadCount - 1` for the sizing
			// below. Any '=' in an earlier group fails `isBase64Char` and returns null.
			for (quadIndex = decodedIndex; quadIndex < quadCount - 1; quadIndex++){
		
				char c1 = base64Data[(dataIndex++)];
				if (!isBase64Char(c1)) {
					return null;
				}
				char c2 = base64Data[(dataIndex++)];
				if (!isBase64Char(c2)) {
					return null;
				}
				char c3 = base64Data[(dataIndex++)];
				if (!isBase64Char(c3)) {
					return null;
				}
				char c4 = base64Data[(dataIndex++)];
				if (!isBase64Char(c4)) {
					return null;
				}
				byte b1 = decodeTable[c1];
				byte b2 = decodeTable[c2];
				byte b3 = decodeTable[c3];
				byte b4 = decodeTable[c4];
				
				// Packs the four 6-bit values into three bytes. For "TWFu", the values 19, 22, 5
				// and 46 give 76|1=77 ('M'), 96|1=97 ('a') and 320|46=366, which the byte cast
				// turns into 110 ('n').
				decodedData[(decodedIndex++)] = ((byte)(b1 << 2 | b2 >> 4));
				decodedData[(decodedIndex++)] = ((byte)((b2 & 0xF) << 4 | b3 >> 2 & 0xF));
				decodedData[(decodedIndex++)] = ((byte)(b3 << 6 | b4));
			}
			
			// Last quadruple, which may end with padding
			char c1 = base64Data[(dataIndex++)];
			if (!isBase64Char(c1)) {
				return null;
			}
			char c2 = base64Data[(dataIndex++)];
			if (!isBase64Char(c2)) {
				return null;
			}
			byte b1 = decodeTable[c1];
			byte b2 = decodeTable[c2];
			char c3 = base64Data[(dataIndex++)];
			char c4 = base64Data[dataIndex];
			// No padding, so all three bytes fill the last slots of the full-size array.
			if (isBase64Char(c3) && isBase64Char(c4))
			{
				byte b3 = decodeTable[c3];
				byte b4 = decodeTable[c4];
				decodedData[(decodedIndex++)] = ((byte)(b1 << 2 | b2 >> 4));
				decodedData[(decodedIndex++)] = ((byte)((b2 & 0xF) << 4 | b3 >> 2 & 0xF));
				decodedData[(decodedIndex)] = ((byte)(b4 | b3 << 6));
				return decodedData;
			}
			// "xx==" carries one byte. The low four bits of the second value would spill into a
			// byte that isn't there, so they must be zero; otherwise the result is null.
			if (isPadding(c3) && isPadding(c4)) {
				if ((b2 & 0xF) != 0) {
					return null;
				}
				byte[] arrayOfByte = new byte[quadIndex * 3 + 1];
				System.arraycopy(decodedData, 0, arrayOfByte, 0, quadIndex * 3);
				arrayOfByte[(decodedIndex)] = ((byte)(b1 << 2 | b2 >> 4));
				return arrayOfByte;
			}
			// "xxx=" carries two bytes, and the low two bits of the third value must be zero.
			if ((isBase64Char(c3)) && (isPadding(c4))) {
				byte b3 = decodeTable[c3];
				if ((b3 & 0x3) != 0){
					return null;
				}
				byte[] arrayOfByte = new byte[quadIndex * 3 + 2];
				System.arraycopy(decodedData, 0, arrayOfByte, 0, quadIndex * 3);
				arrayOfByte[(decodedIndex++)] = ((byte)(b1 << 2 | b2 >> 4));
				arrayOfByte[(decodedIndex)] = ((byte)(b3 >> 2 & 0xF | (b2 & 0xF) << 4));
				return arrayOfByte;
			}
			
		}
		// Any other ending, such as '=' followed by a data character, is rejected.
		return null;
	}
	
	private static int stripWhitespace(char[] data)
	{
		if (data == null){
			return 0;
		}
		
		int len = data.length;
		int currentLen = 0;
		
		for (int i = 0; i < len; i++){
			char c = data[i];
			if (!isWhitespace(c)){
				data[currentLen++] = c;
			}
		}
		
		return currentLen;
	}
	
	private static boolean isPadding(char c)
	{
		return c == '=';
	}
	
	private static boolean isWhitespace(char c){
		return c == ' ' || c == '\r' || c == '\n' || c == '\t';
	}

}
