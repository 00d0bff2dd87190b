package com.quanoren.auto.commons.s3;

/**
 * Users used for testing S3 implement this interface.
 */
public interface S3UserInterface {

	/**
	 * The key pair is used to sign S3 requests for this user.
	 */
	public String getAccessKey();
	
	public String getSecretKey();
	
	public String getUsername();
}
