package com.quanoren.auto.commons.cmd;

import com.quanoren.auto.commons.util.logging.HDSLog;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Commands for running python
 */
public class PythonCommands extends AbstractCommands {
    /**
     * The interpreter is looked up by this name rather than by a full path.
     */
    private static final String PYTHON_EXEC = "python3";

    /**
     * Runs a python script from the CLI
     * @param script Script to run
     * @param raiseOnError whether to raise an exception or just log error
     * @param timeoutSec secs to wait for script to complete before failing
     * @return stdout from running the script
     * @throws InterruptedException if this thread is interrupted
     * @throws IOException if python doesn't run
     * @throws TimeoutException if the script times out
     */
    public static String runPython(String script, boolean raiseOnError, int timeoutSec) throws InterruptedException,
                                                                                              IOException,
                                                                                              TimeoutException {
        // The script text is appended unquoted, so it may carry its own arguments after the path.
        String cmd = PYTHON_EXEC + " " + script;
        HDSLog.getActiveLogger().fine("Running '%s'", cmd);
        return streamOutputToLog(cmd, raiseOnError, timeoutSec);
    }
}
