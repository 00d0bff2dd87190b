package com.quanoren.auto.commons.util;

import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.quanoren.auto.commons.util.logging.HDSLog;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * General utility methods
 */
public class GeneralUtils {

	/**
	 * Sleep lock
	 */
	private static final Object nameLock = new Object();

	/**
	 * Generates a unique string using a timestamp.
	 * 
	 * @param suffix the suffix of the name
     * @return the unique string
	 */
	public static String generateUniqueString(String suffix) {

		// Sleeping while holding the lock keeps the next call from getting the same timestamp.
		String name;
		synchronized (nameLock) {
			long time = System.currentTimeMillis();
			name = time + suffix;
			try {
				// Sleeping inside the lock keeps any later call at least 1 ms later, giving a
				// distinct timestamp.
				Thread.sleep(1);
			} catch (InterruptedException e) {
			    HDSLog.getActiveLogger().exception(e);
			}
		}

		return name;
	}
	

	
    /**
     * Use this method to get a String list of all the object names from a given ObjectListing.
     * 
     * @param desiredObjectListing A com.amazonaws.services.s3.model.ObjectListing containing the object summaries
     *                              you wish to get the object names from.
     * @return List<String>
     */
    public static List<String> getObjectNamesFromObjectListing(ObjectListing desiredObjectListing) throws NoSuchElementException {
        List<String> retVal = new ArrayList<String>();

        // Covers only the summaries in this listing page; truncated listings need further pages.
        for(S3ObjectSummary objectSummary: desiredObjectListing.getObjectSummaries()){
            retVal.add(objectSummary.getKey());
        }

        return retVal;
    }
	
    /**
     * Generates a bucket name with a '-bucket' suffix
     * 
     * @param testName the test name to be appended to the end of the bucket name
     * @return an S3 appropriate bucket name
     */
    public static String generateBucketName(String testName) {

        // 63 is the S3 bucket name length limit.
        return generateBucketName("-bucket-" + testName, 63);
    }
    
    public static String generateBucketName(String bucketNameSuffix, int maxBucketNameLen) {

        return appendSuffixAndValidateNameLength(bucketNameSuffix, maxBucketNameLen);
    }
    
    /** Appends a suffix to a unique time stamp and then makes sure the name is at most maxLength long, truncating it if needed.
     * 
     * @param suffix the suffix to be appended to the end of the bucket name
     * @param maxLength the maximum length of the desired bucket name
     * @return an S3 bucket name that is an appropriate length
     */
    private static String appendSuffixAndValidateNameLength(String suffix, Integer maxLength){

        // Starts with the millisecond timestamp, 13 digits today, so the suffix gets the rest: 63
        // - 13 = 50 characters.
        StringBuilder retVal = new StringBuilder(generateUniqueString(""));
        Integer lengthOfName = retVal.length();
        
        if(lengthOfName < maxLength){

            Integer maxCharactersToAppend = maxLength - lengthOfName;

            if(suffix.length() > maxCharactersToAppend){

                // We want to create the supplied bucket name excluding the portion of the suffix that we want to cut off
                suffix = suffix.substring(0, maxCharactersToAppend);
            }

            // Add Text to the bucket name
            retVal.append(suffix);
        } else if (lengthOfName > maxLength){
            // When the timestamp alone exceeds maxLength, it is cut and no suffix is added.
            retVal.delete(maxLength, lengthOfName);
        }

        // Lowercased because S3 bucket names allow no uppercase letters.
        return retVal.toString().toLowerCase();
    }

    /**
     * Converts a byte length to human readable - i.e. KB, GB, etc
     * 
     * @param bytes the bytes to convert
     * @return a new string of the converted bytes
     */
    public static String convertBytesToHumanReadable(Long bytes) {
        int unit = 1024;
        // Throws NullPointerException on a null argument through unboxing.
        if (bytes < unit) {
            return bytes + " B";
        }

        // Example: 1536 gives exp 1 and prints "1.50 KB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        char pre = ("KMGTPE").charAt(exp - 1);

        return String.format("%.2f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
