/*
 * Hashes a string with SHA-1 and returns the 20-byte digest as 40 lowercase hex characters.
 */
package com.sydevo.tools.engadgetreader.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Hasher {
	public static String sha1Hex(String value) throws UnsupportedEncodingException, NoSuchAlgorithmException{
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		// ISO-8859-1 encodes one byte per character, so value.length() covers the whole encoded
		// array.
		md.update(value.getBytes("iso-8859-1"), 0, value.length());
		return(toHex(md.digest()));
	}
	
	private static String toHex(byte[] buf) {  
        StringBuilder result = new StringBuilder();  
        int len =  buf.length;
        for (int j = 0; j < len; j++) {  
        	byte value = buf[j];
        	// The byte is sign-extended to int before the shift, so the mask is what keeps only
        	// the high nibble.
        	int hi = (value >>> 4) & 0x0F;  
            int lo = value & 0x0F;  
        
            int i = 0;
            // The loop runs exactly twice, emitting hi and then lo. For example, byte 0xA3 gives
            // 'a' and then '3'.
            while(true) {  
            	char c;
            	
            	if (0 <= hi && hi <= 9){  
            		c= (char)('0' + hi);  
            	}else{
            		c = (char)('a' + (hi - 10));
            	}
            	result.append(c);
            	
            	hi = lo;  

            	i++;  

            	if (i > 1){  
            		break;  
            	}
            }  
        }  
        return result.toString();  
    }  
}
