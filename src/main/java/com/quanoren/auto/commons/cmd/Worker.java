/*
 * Waits in its own thread for a child process to exit and records the exit code, which stays null
 * until that wait returns.
 */
package com.quanoren.auto.commons.cmd;

import java.io.InputStream;

import com.quanoren.auto.commons.util.logging.HDSLog;

public class Worker extends Thread
{
    protected Process p;
    private Integer exitCode;

    public Worker(Process p) {
        this.p = p;
    }

    public Integer getExitCode() {
        return this.exitCode;
    }

    @Override
    public void run() {
        try {
            this.exitCode = p.waitFor();
        } catch (InterruptedException ignore) {
            // An interrupted wait leaves exitCode null, the same as a process that has not
            // finished.
            return;
        }
    }

    public InputStream getInputStream() {
        return p.getInputStream();
    }

    public String getErrorResultMessage() {
        return "";
    }

    protected void printDebugMessage(String message) {
        HDSLog.getActiveLogger().fine(message);
    }
}
