package com.utils.common5;

import java.math.BigInteger;
import java.security.MessageDigest;

public class TokenEncoder {
	
	    /**
	     * 
	     * @param rawPassword password to encode
	     * @return encoded password
	     * @throws Exception 
	     */
    public static String encodePasswordToMd5(String rawPassword) throws Exception{
    	
    	MessageDigest m = MessageDigest.getInstance("MD5");
        m.reset();
        // getBytes uses the platform default charset, so the hash of non-ASCII input depends on
        // it.
        m.update(rawPassword.getBytes());
        byte[] digest = m.digest();
        // Signum 1 keeps the value non-negative; toString(16) drops leading zeros, e.g. a digest
        // starting 0x0A gives 31 chars.
        BigInteger bigInt = new BigInteger(1,digest);
        String hash = bigInt.toString(16);
        // Zero pad to the full 32 chars.
        while(hash.length() < 32 ){
          hash = "0"+hash;
        }
    	return hash;
    }
}
