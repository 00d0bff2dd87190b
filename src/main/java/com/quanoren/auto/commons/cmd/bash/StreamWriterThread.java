/*
 * Streams a child process's output into a caller's stream once the process ends. Two inner reader
 * threads drain stdout and stderr into separate in-memory buffers at the same time. run() joins
 * both readers, waits for the exit code through Worker.run(), then copies stdout to the target
 * stream. When stdout gave nothing and the exit code is non-zero, it copies stderr instead and
 * keeps that text as the error message. RunCommand.time() starts this thread and joins it with a
 * timeout, so a process that never closes its pipes leaves getExitCode() null.
 */
package com.quanoren.auto.commons.cmd.bash;

import com.google.common.base.Strings;
import com.quanoren.auto.commons.cmd.Worker;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Helper class for running a command on the target host.<br>
 * Re-directs command output to specified stream.
 *
 */
public class StreamWriterThread extends Worker {

    private boolean stopped = false;

    private final InputStream stdInputStream;
    private final InputStream errInputStream;
    private final OutputStream output;

    /**
     * Stays empty unless the stderr fallback in run() fills it; when raiseOnError is set,
     * RunCommand.handleError uses it as the IOException message.
     */
    private String resultMessage = "";

    /**
     * Helper class for streaming command output to target stream.
     *
     */
    private class StreamReader extends Thread {

        /**
         * Label used only in debug messages, "std" or "error".
         */
        private final String type;
        private final InputStream is;
        private final BufferedReader br;
        private final OutputStreamWriter osw;

        /**
         * Set when reading, writing or flushing fails; the outer thread reads it only after
         * join(), which makes the write visible.
         */
        private Exception exception = null;

        /**
         * Initializes streamer.
         *
         * @param type
         *            - defines the category of messages to be streamed
         * @param is
         *            - source stream
         * @param os
         *            - target stream
         */
        private StreamReader(String type, InputStream is, OutputStream os) {
            this.type = type;
            this.is = is;
            // Decoding here and the writer below both use the platform default charset.
            InputStreamReader isr = new InputStreamReader(this.is);
            this.br = new BufferedReader(isr);
            this.osw = new OutputStreamWriter(os);
        }

        /**
         * Continuously redirects the incoming data to the specified output
         * stream.
         */
        public void run() {
            try {
                // Output is rebuilt line by line with "\n" after each, so "a\r\nb" becomes
                // "a\nb\n" and a last line without a newline gains one.
                String line = br.readLine();
                while (line != null) {
                    this.osw.write(line);
                    this.osw.write("\n");
                    line = br.readLine();
                }

            } catch (Exception e) {
                this.exception = e;
                printDebugMessage("Received exception from StreamReader: " + type + " Msg: " + e.getMessage());
            } finally {
                if (this.osw != null) {
                    try {
                        // The writer buffers characters, so without this flush the byte buffer
                        // could miss the tail of the output when run() reads it.
                        this.osw.flush();
                    } catch (IOException e) {
                        this.exception = e;
                        printDebugMessage("Received exception when flushing from StreamReader: " + this.type + " Msg: " + e.getMessage());
                    }
                }
            }
        }

        public Exception getException() {
            return this.exception;
        }
    }

    /**
     * Initializes streamer.
     *
     * @param p
     *            - the process whose output is streamed
     * @param output
     *            - defines the target output stream
     */
    public StreamWriterThread(Process p, OutputStream output) {
        super(p);

        this.stdInputStream = p.getInputStream();
        this.errInputStream = p.getErrorStream();

        this.output = output;
    }

    public void stopStreaming() {
        this.stopped = true;
    }

    /**
     * Streams data and checks for errors.
     */
    public void run() {
        OutputStream errOutStream = null;
        OutputStream stdOutStream = null;
        try {

                // Always collect all error stream messages separately
                errOutStream = new ByteArrayOutputStream(1024);
                // Both readers are started before either join, so a child that fills one pipe is
                // not left blocked while only the other is being drained.
                StreamReader errStreamReader = new StreamReader("error", this.errInputStream, errOutStream);
                errStreamReader.start();

                stdOutStream = new ByteArrayOutputStream(1024);
                StreamReader stdStreamReader = new StreamReader("std", this.stdInputStream, stdOutStream);

                stdStreamReader.start();

                try {
                    // An interrupt during either join is swallowed, and run() goes on to the next
                    // step.
                    errStreamReader.join();
                } catch (InterruptedException ex) {
                    /* Ignore */
                }

                try {
                    stdStreamReader.join();
                } catch (InterruptedException ex) {
                    /* Ignore */
                }

                // Runs only after both streams reached end of input; it waits for the process and
                // stores the code that getExitCode() returns.
                super.run();
                int exitCode = this.p.exitValue();

                boolean readStdStream = false;
                // A failed stdout reader means none of its partial output is copied.
                if(stdStreamReader.getException() != null) {
                    stdStreamReader.getException().printStackTrace();
                    printDebugMessage("Received exception from stdStreamReader: Msg: "
                            + stdStreamReader.getException().getMessage());
                } else {
                    try {
                        String result = stdOutStream.toString();
                        // Empty stdout leaves readStdStream false, which opens the stderr path
                        // below.
                        if (!Strings.isNullOrEmpty(result)) {
                            byte[] resultBytes = result.getBytes();
                            this.output.write(resultBytes);
                            readStdStream = true;
                        } else {
                            printDebugMessage("The std result is empty.");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Example: a command that prints only "No such file" to stderr and exits 2 sends
                // that text to the target and to resultMessage. A command that also printed to
                // stdout keeps resultMessage empty.
                if ((!readStdStream) && (exitCode != 0)) {
                    if(errStreamReader.getException() != null) {
                        errStreamReader.getException().printStackTrace();
                        printDebugMessage("Received exception from errStreamReader: Msg: "
                                + errStreamReader.getException().getMessage());
                    } else {
                        try {
                            String result = errOutStream.toString();
                            if (!Strings.isNullOrEmpty(result)) {
                                byte[] resultBytes = result.getBytes();
                                this.output.write(resultBytes);
                                this.resultMessage = new String(resultBytes);
                            } else {
                                printDebugMessage("The error result is empty.");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

        } finally {
            if (errOutStream != null) {
                try {
                    errOutStream.close();
                } catch (IOException e) {
                }
            }
            if (stdOutStream != null) {
                try {
                    stdOutStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Overrides Worker's empty message with the stderr text kept by run(), or an empty string.
     */
    public String getErrorResultMessage() {
        return this.resultMessage;
    }
}
