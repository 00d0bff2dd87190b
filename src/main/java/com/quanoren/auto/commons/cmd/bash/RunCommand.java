package com.quanoren.auto.commons.cmd.bash;

import com.quanoren.auto.commons.cmd.Worker;
import com.quanoren.auto.commons.util.Pair;
import com.quanoren.auto.commons.util.logging.HDSLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RunCommand {

    private static final String ROOT = "root";

    private static final String CMD_FILE_NAME = "cmdFile.bash_";
    private static Object FILE_LOCK = new Object();

    /**
     * Retries happen only after setShouldRetryOnTimeout(true), and at most 5 runs are made in all.
     */
    private static final int maxRetryAmount = 5;
    private static boolean shouldRetryOnTimeout = false;

    public static String runRemoteCmd(String nodeIP, String args, boolean raiseOnError, int timeoutSec) throws IOException {
        // Runs as root; on a caught failure with raiseOnError false the result is null.
        Pair<String, Integer> result = runRemoteCmdAsUserWithStats(ROOT, nodeIP, args, raiseOnError, timeoutSec);

        return getOutputFromRemoteCmdResult(result);
    }

    public static Pair<String, Integer> runRemoteCmdGetStatus(String nodeIP, String args, boolean raiseOnError, int timeoutSec) throws IOException {
        return runRemoteCmdAsUserWithStats(ROOT, nodeIP, args, raiseOnError, timeoutSec);
    }

    public static Pair<String, Integer> runRemoteCmdAsUserWithStats(String user, String nodeIP, String args, boolean raiseOnError, int timeoutSec)
            throws IOException {

        Pair<String, Integer> retVal = null;

        try {
            // The remote part is wrapped in double quotes later by correctElements, which
            // recognizes this "ssh -A user@host" form.
            String cmd = "ssh -A " + user + "@" + nodeIP + " " + args;
            retVal = runSystemCmdWithExitCode(cmd, raiseOnError, timeoutSec);
        } catch (IOException | TimeoutException | InterruptedException e) {
            if (raiseOnError) {
                throw new IOException(e.getMessage(), e);
            } else {
                // With raiseOnError false the exception is only logged and null is returned.
                HDSLog.getActiveLogger().exception(e);
            }
        }

        return retVal;
    }

    /**
     * Runs a command on a target machine via ssh as user provided and returns the response.
     *
     * @param user
     *            - the user to run the command as
     * @param nodeIP
     *            - target machine
     * @param args
     *            - command to run
     * @param raiseOnError
     *            - true if an error shall be thrown on failure
     * @param timeoutSec
     *            - maximum amount of time in seconds that this operation shall
     *            run until timeout error shall be thrown
     * @return the command output
     * @throws IOException
     */
    public static String runRemoteCmdAsUser(String user, String nodeIP, String args, boolean raiseOnError, int timeoutSec)
            throws IOException {

        Pair<String, Integer> result = runRemoteCmdAsUserWithStats(user, nodeIP, args, raiseOnError, timeoutSec);

        return getOutputFromRemoteCmdResult(result);
    }

    private static String getOutputFromRemoteCmdResult(Pair<String, Integer> result) {
        String retVal = null;

        if (result != null) {
            retVal = result.getFirst();
        }

        return retVal;
    }

    /**
     * Executes a command on system and streams output.
     *
     * @param args - command to run
     * @param out - target stream to output to
     * @param raiseOnError - defines if an error should be thrown if encountered
     * @param timeoutSec -  maximum amount of time in seconds that this operation shall
     *                   run until timeout error shall be thrown
     * @return exitcode
     * @throws IOException
     * @throws TimeoutException
     * @throws InterruptedException
     */
    public static int streamSystemCmdOutput(String args, OutputStream out, boolean raiseOnError, int timeoutSec)
            throws IOException, TimeoutException, InterruptedException {

        int retVal = 0;
        int retryAmount = 0;
        TimeoutException currentTimeoutException = null;
        File bashFile = null;

        try {
            // The command goes through a file so a shell parses its quotes and variables;
            // exec(String) would only split it on whitespace.
            String correctedArgs = correctElements(args);

            bashFile = createBashCmdFile(correctedArgs);
            String bashFileCmd = bashFile.getAbsolutePath();

            // Each attempt starts a fresh process and streamer on the same command file.
            while (true) {
                Process p = Runtime.getRuntime().exec(bashFileCmd);
                StreamWriterThread streamer = new StreamWriterThread(p, out);
                try {
                    time(p, streamer, correctedArgs, raiseOnError, timeoutSec);
                    // A command that timed out without raiseOnError has no exit value.
                    Integer exitCode = streamer.getExitCode();
                    // -1 stands for no exit code, which happens after a timeout when raiseOnError
                    // is false.
                    retVal = exitCode == null ? -1 : exitCode;
                    currentTimeoutException = null;
                    break;
                } catch (TimeoutException e) {
                    currentTimeoutException = e;
                    retryAmount++;
                } finally {
                    streamer.stopStreaming();
                    // Destroying the process here keeps a hung one from living on into the next
                    // attempt or past the return.
                    p.destroy();
                }
                if (!shouldRetryOnTimeout || retryAmount >= maxRetryAmount) {
                    break;
                }
            }

            // After the last allowed attempt the latest timeout is rethrown.
            if (currentTimeoutException != null) {
                throw currentTimeoutException;
            }
        } catch (IOException exc) {
            if (raiseOnError) {
                throw exc;
            } else {
                HDSLog.getActiveLogger().exception(exc);
            }
        } finally {
            if (bashFile != null) {
                // The command file is removed on every path; deleteOnExit covers a JVM exit before
                // this runs.
                bashFile.delete();
            }
        }

        return retVal;
    }
	
    /**
     * Executes a command on system and returns the output.
     *
     * @param args - command to run
     * @param raiseOnError - defines if an error should be thrown if encountered
     * @param timeoutSec -  maximum amount of time in seconds that this operation shall
     *                   run until timeout error shall be thrown
     * @return string containing command output
     * @throws InterruptedException
     * @throws IOException
     * @throws TimeoutException
     */
    public static String runSystemCmd(String args, boolean raiseOnError, int timeoutSec)
            throws InterruptedException, IOException, TimeoutException {

        // Assumes the command output is relatively small since it has to be stored in memory
        OutputStream output = new ByteArrayOutputStream(1024);
        args = args.trim();
        HDSLog.getActiveLogger().info("Running command: " + args);
        // The exit code is dropped, so with raiseOnError false a failed command looks like one
        // with that output.
        streamSystemCmdOutput(args, output, raiseOnError, timeoutSec);

        return output.toString();
    }

    /**
     * Executes a command on system and returns the output and the exit code.
     *
     * @param args - command to run
     * @param raiseOnError - defines if an error should be thrown if encountered
     * @param timeoutSec -  maximum amount of time in seconds that this operation shall
     *                   run until timeout error shall be thrown
     * @return pair of the command output and its exit code
     * @throws InterruptedException
     * @throws IOException
     * @throws TimeoutException
     */
    public static Pair<String, Integer> runSystemCmdWithExitCode(String args, boolean raiseOnError, int timeoutSec)
            throws InterruptedException, IOException, TimeoutException {

        // Assumes the command output is relatively small since it has to be stored in memory
        OutputStream output = new ByteArrayOutputStream(1024);

        args = args.trim();

        HDSLog.getActiveLogger().info("Running command: " + args);
        int exitCode = streamSystemCmdOutput(args, output, raiseOnError, timeoutSec);

        return new Pair<String, Integer>(output.toString(), exitCode);
    }

    private static void time(Process p, Worker myWorker, String args, boolean raiseOnError, int timeoutSec)
            throws TimeoutException, IOException, InterruptedException {
        // A timeout of 0 makes join wait without limit; a negative one makes join throw
        // IllegalArgumentException.
        long timeout = TimeUnit.SECONDS.toMillis(timeoutSec);
        Integer exitCode;

        myWorker.start();
        try {
            myWorker.join(timeout);
            // Still null means the worker has not finished: it records the code only after both
            // output streams end and the process exits.
            exitCode = myWorker.getExitCode();
            if (exitCode == null) {
                // Process is hung, secs timed out, no need to proceed
                timeout(args, timeoutSec, raiseOnError);
            } else if (exitCode != 0) {
                handleError(args, myWorker, raiseOnError);
            }
        } catch (InterruptedException ie) {
            // The worker is interrupted too, and the flag is restored before rethrowing.
            myWorker.interrupt();
            Thread.currentThread().interrupt();
            throw ie;
        }
    }

    private static void timeout(String args, int timeoutSec, boolean raiseOnError) throws TimeoutException {
        String msg = "Timeout occurred: Command '" + args + "' did not complete in " + timeoutSec + " seconds";
        if (raiseOnError) {
            throw new TimeoutException(msg);
        } else {
            HDSLog.getActiveLogger().warning(msg);
        }
    }

    private static void handleError(String args, Worker worker, boolean raiseOnError) throws IOException {
        String errLine = "Command " + args + " failed with: " + worker.getErrorResultMessage();

        if (raiseOnError) {
            throw new IOException(worker.getErrorResultMessage());
        } else {
            HDSLog.getActiveLogger().info("Warning: " + errLine);
        }
    }

    private static File createBashCmdFile(String data) throws IOException {
        File cmdFile = null;
        BufferedOutputStream bos = null;

        synchronized (FILE_LOCK) {
            // Names are unique per millisecond; the lock plus the 1 ms sleep keeps two calls from
            // sharing one.
            cmdFile = new File("/tmp/" + CMD_FILE_NAME + System.currentTimeMillis());

            // Ensure that the next call to this method does not get a file handle with the same
            // time in the file name.
            try {
                Thread.sleep(1);
            } catch (InterruptedException exc) {
                // ignore
            }
        }
        cmdFile.deleteOnExit();

        try {
            // A file of that name that is already there is not ours, so it is not used.
            if (!cmdFile.createNewFile()) {
                throw new IOException("Couldn't create " + cmdFile);
            }
            // Executable for all users, not only the owner.
            cmdFile.setExecutable(true, false);

            OutputStream os = new FileOutputStream(cmdFile);
            bos = new BufferedOutputStream(os);

            bos.write(data.getBytes());
        } finally {
            if (bos != null) {
                bos.close();
            }
        }

        return cmdFile;
    }

    private static ArrayList<String> specialChars = new ArrayList<String>();
    private static final String SSH = "ssh";
    private static final String DOUBLE_QUOTE = "\"";
    private static final String SINGLE_QUOTE = "'";

    static {
        // The backslash comes first, so that the backslashes added for the others stay single.
        specialChars.add("\\");
        specialChars.add(DOUBLE_QUOTE);
        specialChars.add("$");
        specialChars.add("`");
    }

    /**
     * Only commands starting with "ssh" are changed: the remote part gets special characters
     * escaped and is wrapped in double quotes. "ssh -A root@h ls $HOME" becomes: ssh -A root@h "ls
     * \$HOME".
     */
    private static final String correctElements(String args) {
        // Splits on single spaces; doubled spaces give empty words that keep their place and count
        // toward the word index.
        String[] argArray = args.split(" ");

        StringBuilder retVal = new StringBuilder();
        boolean needsEndingQuote = false;
        boolean neverQuote = false;

        if (!args.startsWith(SSH)) {
            neverQuote = true;
        }

        int indexToInsertQuote = 0;
        int numSingleQuotes = 0;

        for (int i = 0; i < argArray.length; i++) {
            boolean wasSplit = false;
            numSingleQuotes = 0;
            int singleQuotesAdded = 0;
            String arg = argArray[i];
            List<String> argParts = new ArrayList<String>();

            // Index 3 is the first word after "ssh -A user@host". If that word is sudo or ps, no
            // quotes are added at all.
            if (i == 0 && arg.equals(SSH)) {
                //Set index to quote after username@ip_address
                indexToInsertQuote = i + 3;
            }

            // Searching from index 1 means a word whose only quote is its first character is not
            // split. A split word is rejoined with one quote after each part, up to the count
            // found, so "'a$b'" becomes '\''a\$b'\''.
            if (arg.indexOf(SINGLE_QUOTE, 1) > -1) {
                for (int charNum = 0; charNum < arg.length(); charNum++) {
                    if (SINGLE_QUOTE.charAt(0) == arg.charAt(charNum)) {
                        numSingleQuotes++;
                    }
                }
                argParts.addAll(Arrays.asList(arg.split(SINGLE_QUOTE)));
                arg = "";
                wasSplit = true;
            } else {
                argParts.add(arg);
                arg = "";
            }

            for (String part : argParts) {
                for (String specialChar : specialChars) {
                    // Only the remote form double-quotes its command, where this side's shell would
                    // take these characters, in single-quoted parts too; escaped, the node gets them.
                    if (!neverQuote && part.contains(specialChar)) {
                        part = part.replace(specialChar, "\\" + specialChar);
                    }
                }

                arg += part;

                if (wasSplit && singleQuotesAdded < numSingleQuotes) {
                    arg += SINGLE_QUOTE;
                    singleQuotesAdded++;
                }
            }

            if (!neverQuote && (i == indexToInsertQuote) && !(arg.equals("sudo")) && !(arg.equals("ps"))) {
                needsEndingQuote = true;
                arg = DOUBLE_QUOTE + arg;
            }

            retVal.append(arg);

            if (i != argArray.length - 1)
                retVal.append(" ");
        }

        // The closing quote ends the whole command, so everything after index 3 is inside it.
        if (needsEndingQuote)
            retVal.append(DOUBLE_QUOTE);

        return retVal.toString();
    }

    // For testing
    public static void main(String[] argv) throws Exception {
        HDSLog.setupHDSLogger("default", Paths.get("/home/testuser/tmp/log.log"));
        System.out.println(runRemoteCmd("172.20.55.62", "whoami", true, 60));
    }

    /**
     * Static, so the setting applies to every later call in this JVM.
     */
    public static void setShouldRetryOnTimeout(boolean retryOnTimeout) {
         shouldRetryOnTimeout = retryOnTimeout;
    }
}
