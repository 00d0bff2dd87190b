package com.quanoren.auto.commons.s3.tests;

import com.amazonaws.services.s3.model.Bucket;
import com.quanoren.auto.commons.s3.S3UserInterface;
import com.quanoren.auto.commons.tts.TTSLogger;
import com.quanoren.auto.commons.util.logging.HDSLog;

/**
 * This class is used to maintain the framework-specific context for an S3 test suite. This is used to provide
 * a level of abstraction between the S3 testing code and the framework logging and reference code.
 */

public abstract class S3TestContext {

    /** The top level logger for a TTS suite. The summary, procedure and verification messages are associated with entities in TTS. */
    private final TTSLogger ttsLog; // TTS logger
    /** The object used to log lower level HDS specific messages. Info, error, warn......*/
    private final HDSLog log; // High level HDS logger
    
    /** In order to instantiate this object information the specific framework must be passed along. */
    protected S3TestContext(TTSLogger ttsLog, HDSLog log) {
        this.ttsLog = ttsLog;
        this.log = log;
    }

    /**
     * This gets the TTSLogger instance associated with this S3TestContext
     * The top level logger for a TTS suite. The summary, procedure and verification messages are associated with entities in TTS.
     * @return the ttsLog
     */
    public TTSLogger getTtsLog() {
        // May be null, because the constructor stores whatever it is given.
        return ttsLog;
    }

    /**
     * This gets the HDSLog instance associated with this S3TestContext
     * The object used to log lower level HDS specific messages. Info, error, warn......
     * @return the log
     */
    public HDSLog getHdsLog() {
        return log;
    }

    /**
     * This creates a new S3 user.
     * @return The newly created S3 user information is returned to the caller.
     */
    public abstract S3UserInterface createNewS3User() throws Exception;

    /**
     * This gets an S3 test user or creates one if it has not already been created. This user should be used for
     * operations that may need a user as a precondition but deleting the user isn't required. Calling getOrCreateS3TestUser
     * should return the same user every time the method is called; unless the user is deleted. It is the responsibility of
     * this object to delete these users after the test completes.
     * @return Information about the S3 user is returned.
     */
    public abstract S3UserInterface getOrCreateS3TestUser() throws Exception;

    /**
     * This creates a new S3 bucket for a specific user.
     * @param user The user which will own the bucket.
     * @param bucketName The name of the bucket to create.
     * @return The newly created bucket is returned to the caller.
     */
    public abstract Bucket createS3BucketForUser(S3UserInterface user, String bucketName) throws Exception;

    /**
     * This deletes an S3 user that exists on the server.
     * @param user The user to be deleted.
     */
    public abstract void deleteUser(S3UserInterface user) throws Exception;

    /**
     * This method is used to generate a file name that matches the criteria of the framework.
     * @return the generated file name
     */
    public abstract String generateFileName() throws Exception;

}
