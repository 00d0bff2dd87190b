/*
 * Copies a process's standard output into a given stream, one byte at a time on this thread, until
 * the output ends or stopStreaming is called, then runs the inherited run.
 */
package com.quanoren.auto.commons.cmd;

import com.quanoren.auto.commons.util.logging.HDSLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the content of the input stream to the bound OutputStream
 */
public class StreamWriterThread extends Worker {
    private boolean stopped = false;
    private final InputStream input;
    private final OutputStream output;

    public StreamWriterThread(Process p, OutputStream output) {
        super(p);

        this.input = p.getInputStream();
        this.output = output;
    }

    public void stopStreaming() {
        stopped = true;
    }

    public OutputStream getOutput() {
        return output;
    }

    @Override
    public void run() {
        try {
            // A read that blocks keeps the loop from seeing the stop flag until another byte or
            // end of stream arrives.
            for (int next = this.input.read(); next >= 0 && !stopped; next = this.input.read()) {
                this.output.write(next);
            }

            // A read or write failure is logged and skips this call.
            super.run();
        } catch (IOException e) {
            HDSLog.getActiveLogger().exception(e);
        }
    }
}
