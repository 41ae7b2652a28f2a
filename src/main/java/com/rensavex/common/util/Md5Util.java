/*
 * Computes MD5 digests of a string's bytes, taken in the platform default charset, and renders
 * them as lowercase hex. The result is either the full 32 characters or a 16-character middle
 * slice, and main prints one sample digest.
 */
package com.rensavex.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	public String text;
	
	
	/*
	 * MD5摘要，返回32位小写的16进制
	 */
	public static String md5Hex(String src){
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(src.getBytes());
			byte[] b = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so 256 is added to map -1 to 255, and values below 16 get
				// a leading zero, so 0x0a becomes "0a". Each byte thus yields exactly two
				// characters.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * MD5摘要，返回16位小写的16进制（32位结果的第8到24位）
	 */
	public static String md5Hex16(String s){
		MessageDigest md;
	    try {
	            //创建MD5摘要对象
	            md = MessageDigest.getInstance("MD5");
	            //传入字符串的字节
	            md.update(s.getBytes()); 
	            byte[] b = md.digest();
	            int i;
	            StringBuffer buf = new StringBuffer("");
	            for (int offset = 0; offset < b.length; offset++) {
	                    i = b[offset];
	                    if (i < 0)
	                            i += 256;
	                    if (i < 16)
	                            buf.append("0");
	                    buf.append(Integer.toHexString(i));
	            }
	             // Characters 8 to 23 are the hex of digest bytes 4 through 11.
	             s = buf.toString().substring(8, 24);
	    } catch (NoSuchAlgorithmException e) {
	            System.out.println(e);
	            // Returns null when MD5 is unavailable, whereas md5Hex returns an empty string.
	            return null;
	    }
	    return s;
	}
	
	
	public static void main(String[] args){
		System.out.println(Md5Util.md5Hex("test|sffd|sfsdf|11654646|sfesdf3KfdKKKJ"));
	}

	
}
