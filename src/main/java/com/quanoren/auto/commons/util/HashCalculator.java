package com.quanoren.auto.commons.util;

import com.quanoren.commons.util.Base64Utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang.RandomStringUtils;

/**
 * This is a static Utility class for calculating the MD5 hashes for streams.
 */
public class HashCalculator {

	/* No instances of this object should ever be created. There should be only static methods */
    private HashCalculator(){
    }

    /**
     * This method will calculate the MD5 hash of any input stream.
     * Uses the MessageDigest class to calculate the hash.
     * This method will not close the inputStream passed into it.
     * 
     * @param stream The Stream to calculate the MD5 hash for
     * @return a byte array containing the MD5 Hash
     * @throws IOException if a read exception occurs
     */
    public static byte[] calculateMD5Hash(InputStream stream) throws IOException {

        DataStreamer.MessageDigestAlgorithm algorithm = DataStreamer.MessageDigestAlgorithm.MD5;
        MessageDigest messageDigestObject;

        try {
            messageDigestObject = MessageDigest.getInstance(algorithm.getAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Unable to construct MessageDigest because "
                                               + algorithm.getAlgorithm() + " is not a valid algorithm.");
        }

        // Fixed 2048-byte chunks; only the bytes actually read are hashed each time.
        byte[] byteBuffer = new byte[2048];
        int numBytesRead = stream.read(byteBuffer);

        // Reads to the end of the stream, leaving it exhausted but open.
        while (numBytesRead != -1) {
            messageDigestObject.update(byteBuffer, 0, numBytesRead);
            numBytesRead = stream.read(byteBuffer);
        }

        return messageDigestObject.digest();
    }

    /**
     * This method will corrupt a Hash by replacing the first character of its Base64 form with a different random lowercase letter
     * @param md5Bytes - the bytes of the MD5 hash to corrupt
     * @return String - the corrupted MD5 hash
     */
    public static String corruptHash(byte[] md5Bytes) {

        String base64MD5Hash = Base64Utils.encodeAsString(md5Bytes);

        String randomLetter = RandomStringUtils.randomAlphabetic(1).toLowerCase();
        // Loops until the new letter differs, so the result always differs from the real hash at
        // position 0.
        while (randomLetter.equals(base64MD5Hash.substring(0, 1))){
            randomLetter = RandomStringUtils.randomAlphabetic(1).toLowerCase();
        }
        
        return randomLetter + base64MD5Hash.substring(1);
    }

}
