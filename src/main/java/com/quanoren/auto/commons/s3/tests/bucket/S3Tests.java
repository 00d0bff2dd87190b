package com.quanoren.auto.commons.s3.tests.bucket;

import com.quanoren.auto.commons.s3.tests.S3TestContext;
import com.quanoren.auto.commons.tts.TTSLogger;
import com.quanoren.auto.commons.util.logging.HDSLog;

/**
 * This class is not meant to be instanced, but provides the common fields for classes that extend it.
 *
 */
public abstract class S3Tests {

    /** The S3TestContext (assists in testing methods) */
    protected final S3TestContext s3TestContext;

    /** The TTSLog reference from the S3TestContext */
    protected final TTSLogger ttsLog;

    /** The HDSLog reference from the S3TestContext */
    protected final HDSLog log;

    /**
     * Not meant to be instanced.
     *
     * @param testContext The S3TestContext object used to provide context for testing methods.
     */
    protected S3Tests(S3TestContext testContext) {
        this.s3TestContext = testContext;
        // A null testContext fails here with a NullPointerException before either log check runs.
        this.ttsLog = s3TestContext.getTtsLog();
        this.log = s3TestContext.getHdsLog();

        // Both logs are checked only after all three fields are assigned, so a failed check leaves
        // no partly built object in use.
        if (this.ttsLog == null) {
            throw new IllegalArgumentException("TTSLog not allowed to be null.");
        }
        if (this.log == null) {
            throw new IllegalArgumentException("HDSLog not allowed to be null.");
        }
    }
}
