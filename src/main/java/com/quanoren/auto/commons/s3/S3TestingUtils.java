package com.quanoren.auto.commons.s3;

import java.util.ArrayList;

/**
 * Utility methods that can be used to generate 
 * test data for S3.
 * 
 */
public class S3TestingUtils {
	
	/**
	 * Private constructor to prevent instantiation.
	 */
	private S3TestingUtils() 
	{
		
	}
	
	/**
	 * Returns all characters
	 * that are not valid in the name of
	 * a bucket.
	 * 
	 * @return the invalid characters
	 */
	public static ArrayList<Character> getInvalidBucketNameCharacters()
	{
		// Builds on a new list each call, so adding to it does not change other callers' lists.
		ArrayList<Character> invalidBucketNameChars = getInvalidCharacters();
		// These three characters count as invalid only for bucket names, not for MD5 hashes.
		invalidBucketNameChars.add('+');
		invalidBucketNameChars.add('_');
		invalidBucketNameChars.add(' ');
		
		return invalidBucketNameChars;
	}


	/**
	 * Returns all characters
	 * that are not valid in the MD5 Hash passed 
	 * in on a PUT.
	 * 
	 * @return the invalid characters
	 */
	public static ArrayList<Character> getInvalidMd5HashCharacters()
	{

		return getInvalidCharacters();
	}
	/**
	 * Returns characters not valid in the path or bucket name. This excludes tab 
	 * 
	 * @return the invalid characters
	 */
	private static ArrayList<Character> getInvalidCharacters()
	{
		// Tab is not included.
		ArrayList<Character> invalidCharacters = new ArrayList<Character>();
		

		invalidCharacters.add(';');
		invalidCharacters.add(':');
		invalidCharacters.add('\'');
		invalidCharacters.add('\\');
		invalidCharacters.add(',');
		invalidCharacters.add('|');

		invalidCharacters.add('\"');
		// Non-ASCII characters are written as Unicode escapes so the list does not depend on the
		// source file's encoding.
		invalidCharacters.add('\u00a3');
		invalidCharacters.add('$');
		invalidCharacters.add('%');
		invalidCharacters.add('&');
		invalidCharacters.add('(');
		invalidCharacters.add(')');
		invalidCharacters.add('=');
		invalidCharacters.add('?');
		invalidCharacters.add('^');
		invalidCharacters.add('*');
		invalidCharacters.add('\u00e7');
		invalidCharacters.add('\u00a7');
		
		// ';' and ':' are added a second time, so the list has duplicates and its size is larger
		// than the number of distinct characters.
		invalidCharacters.add(';');
		invalidCharacters.add(':');
		invalidCharacters.add('>');
		invalidCharacters.add('<');
		invalidCharacters.add(']');
		invalidCharacters.add('[');
		invalidCharacters.add('@');

		return invalidCharacters;
	}	
}
