package com.quanoren.auto.commons.tts;

/**
 * Interface describing a TTS Logger.
 *
 */
public interface TTSLogger {

    /**
     * Logs a summary message to the output.
     *
     * @param summary A summary message.
     */
    void summary(String summary);

    /**
     * Formats and logs a summary message to the output, using
     * {@code String.format} syntax for interpolation, so the arguments are
     * automatically converted into strings and inserted into the message.
     *
     * @param format Formatted message
     * @param args Arguments of the formatted message
     * @see String#format
     */
    void summary(String format, Object... args);

    /**
     * Logs a procedure step to the output.
     *
     * @param procedure A step in the procedure.
     */
    void procedure(String procedure);

    /**
     * Formats and logs a procedure message to the output, using
     * {@code String.format} syntax for interpolation, so the arguments are
     * automatically converted into strings and inserted into the message.
     *
     * @param format Formatted message
     * @param args Arguments of the formatted message
     * @see String#format
     */
    void procedure(String format, Object... args);

    /**
     * Logs a verification to the output.
     *
     * @param verification A verification step of the test.
     */
    void verification(String verification);

    /**
     * Formats and logs a verification message to the output, using
     * {@code String.format} syntax for interpolation, so the arguments are
     * automatically converted into strings and inserted into the message.
     *
     * @param format Formatted message
     * @param args Arguments of the formatted message
     * @see String#format
     */
    void verification(String format, Object... args);

    /**
     * Logs the test case id (TCID) of the test to the output.
     *
     * @param tcid The test case id.
     */
    void tcid(String tcid);

}
