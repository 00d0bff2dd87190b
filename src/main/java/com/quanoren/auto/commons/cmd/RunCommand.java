package com.quanoren.auto.commons.cmd;

import com.quanoren.auto.commons.exceptions.NoSuchKeyException;
import com.quanoren.auto.commons.util.Pair;
import com.quanoren.auto.commons.util.logging.HDSLog;
import com.quanoren.auto.commons.util.logging.LogUncaughtExceptionHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.IOUtils;
import net.schmizz.sshj.connection.ConnectionException;
import net.schmizz.sshj.connection.channel.direct.LocalPortForwarder;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.transport.verification.PromiscuousVerifier;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;

/**
 * Helper class to run an arbitrary command.
 */
public class RunCommand {

    private static final int DEFAULT_PORT = 22;
    private static final String LOCALHOST = "localhost";
    private static final String ROOT = "root";
    private static String key;
    /**
     * A TransportException whose message contains this text is sent to the bash-based runner
     * instead of failing.
     */
    private static String SSHJ_ERROR_MSG = "Unable to reach a settlement";    // SSJ chokes sometimes, run old execution

    /**
     * The cache is keyed by user, host and port; the methods of this class that change it hold the
     * class lock.
     */
    public static Map<ConnectInfo, SSHClient> connectionMap = new HashMap<>();

    /** Wrapper class to hold info about a connection in a map */
    private static class ConnectInfo {
        private String user;
        private String host;
        private int port;

        private ConnectInfo(String user, String host, int port) {
            this.user = user;
            this.host = host;
            this.port = port;
        }

        @Override
        public String toString() { return String.format("%s@%s:%d", user, host, port); }

        @Override
        public int hashCode() {
            // Built from the same fields that equals compares, so equal keys hash alike.
            return 43 * user.hashCode() * host.hashCode() * port;
        }

        @Override
        public boolean equals(Object other) {
            boolean equals = other instanceof ConnectInfo;
            if (equals) {
                equals = user.equals(((ConnectInfo)other).user) &&
                        host.equals(((ConnectInfo)other).host) &&
                        port == ((ConnectInfo)other).port;
            }

            return equals;
        }
    }

    /**
     * Closes all of the connections in the map
     * @throws IOException
     */
    public static synchronized void closeAllConnections() throws IOException {
        // If one disconnect throws, the remaining clients are left connected and the map is not
        // cleared.
        for (Map.Entry<ConnectInfo, SSHClient> entry : connectionMap.entrySet()) {
            HDSLog.getActiveLogger().info("Closing connection to " + entry.getKey());
            entry.getValue().disconnect();
        }

        connectionMap.clear(); //make sure we get rid of all the state
    }

    private static String getKey() throws IOException {
        return getSSHKey(RunCommand.class.getResourceAsStream("/id_dsa.archivas_weak"));
    }

    private static String getHNASKey() throws IOException {
        return getSSHKey(RunCommand.class.getResourceAsStream("/id_rsa.automation"));
    }

    private static String getSSHKey(InputStream stream) throws IOException {
        // Callers catch this exception only for the second key; a missing first key fails the
        // connection.
        if (stream == null) {
            throw new NoSuchKeyException("Couldn't find the SSH key!");
        }

        byte[] buf = new byte[4096];
        stream.read(buf);

        return new String(buf);
    }

    /**
     * There are at most two attempts: the cached or new client, then one fresh connection. Other
     * IOExceptions from connecting propagate at once.
     */
    public static synchronized Session createSession(String user, String bladeName, int port) throws IOException {
        Session session = null;
        ConnectInfo target = new ConnectInfo(user, bladeName, port);
        boolean reconnected = false;
        while (session == null) {
            SSHClient sshClient = getClient(target);
            try {
                session = sshClient.startSession();
            } catch (ConnectionException | TransportException e) {
                try {
                    sshClient.close();
                } catch (IOException ex) {
                    // ignore
                }

                // Removing the entry makes the next getClient open a new connection instead of
                // returning this closed one.
                connectionMap.remove(target);
                // A kept connection may have gone stale, so one new connection is tried; a node
                // that refuses that one too refuses the session.
                if (reconnected) {
                    throw e;
                }
                reconnected = true;
            }
        }

        return session;
    }

    public static Session createSession(String user, String bladeName) throws IOException {
        return createSession(user, bladeName, DEFAULT_PORT);
    }

    private static synchronized SSHClient getClient(ConnectInfo target) throws IOException {
        SSHClient sshClient = connectionMap.get(target);
        // A cached client that is no longer connected is replaced, and createConnection overwrites
        // its map entry.
        if (sshClient == null || !sshClient.isConnected()) {
            sshClient = createConnection(target);
        }

        return sshClient;
    }

    private static synchronized SSHClient createConnection(ConnectInfo target) throws IOException {
        SSHClient sshClient = new SSHClient();
        sshClient.addHostKeyVerifier(new PromiscuousVerifier());
        sshClient.connect(target.host, target.port);

        sshClient.authPublickey(target.user, getKeyProviders(sshClient));
        // The client is cached only after connect and auth succeed, so a failed attempt leaves no
        // entry.
        connectionMap.put(target, sshClient);

        return sshClient;
    }

    private static List<KeyProvider> getKeyProviders(SSHClient sshClient) throws IOException {
        List<KeyProvider> keyProviders = new ArrayList<>();
        // Both keys are offered, and sshj tries them in list order during authPublickey.
        keyProviders.add(sshClient.loadKeys(getKey(), null, null));

        try {
            keyProviders.add(sshClient.loadKeys(getHNASKey(), null, null));
        } catch (NoSuchKeyException e) {
            HDSLog.getActiveLogger().warning("RunCommand couldn't find HNAS key");
        }

        return keyProviders;
    }

    /**
     * Run command as root
     *
     * @param nodeIP       - ip table
     * @param args         - command
     * @param raiseOnError - raise exception on error
     * @param timeoutSec   - timeout in sec (use 0 to disable timeout)
     * @return String
     * @throws IOException
     */
    public static String runRemoteCmd(String nodeIP, String args, boolean raiseOnError, int timeoutSec)
            throws IOException {
        // The result is null when the call failed and raiseOnError was false.
        Pair<String, Integer> result = runRemoteCmdAsUser(ROOT, nodeIP, DEFAULT_PORT, args, raiseOnError, timeoutSec);
        return getOutputFromRemoteCmdResult(result);
    }

    public static Pair<String, Integer> runRemoteCmdGetStatus(String nodeIP, String args, boolean raiseOnError,
                                                             int timeoutSec)
            throws IOException {
        return runRemoteCmdAsUser(ROOT, nodeIP, DEFAULT_PORT, args, raiseOnError, timeoutSec);
    }

    public static Pair<String, Integer> runRemoteCmdAsUser(String user, String nodeIP, int port, String args,
                                                boolean raiseOnError, int timeoutSec)
                                                throws IOException {
        // This stays null when an exception is logged instead of thrown.
        Pair<String, Integer> retVal = null;
        try {
            Session session = createSession(user, nodeIP, port);

            HDSLog.getActiveLogger().info("Attempting to run on " + nodeIP + " command: " + args + " as user " + user);
            Session.Command cmd = session.exec(args);
            cmd.join(timeoutSec, TimeUnit.SECONDS);

            String output = IOUtils.readFully(cmd.getInputStream()).toString();
            int exitStatus;
            try {
                exitStatus = cmd.getExitStatus();
                if (exitStatus != 0) {
                    // Stderr is read only on a non-zero exit; if it is empty, stdout is reported,
                    // since some commands print failures there.
                    String errStr = IOUtils.readFully(cmd.getErrorStream()).toString();
                    if (errStr.length() == 0) {
                        errStr = output;
                    }
                    String errOutput = "Remote command '" + args + "' failed with: \n" + errStr;

                    HDSLog.getActiveLogger().warning(errOutput);
                    if (raiseOnError) {
                        // The finally block closes the session first; the outer catch then
                        // rethrows because raiseOnError is true.
                        throw new RuntimeException(errStr);
                    }
                }
            } finally {
                // Only the session is closed; the client stays in the map for reuse.
                session.close();
            }
            retVal = new Pair<>(output, exitStatus);
         } catch (TransportException e) {
             // This fallback is taken even when raiseOnError is false, and it receives no port.
             if (e.getMessage() != null && e.getMessage().contains(SSHJ_ERROR_MSG)) {
                 retVal = com.quanoren.auto.commons.cmd.bash.RunCommand.runRemoteCmdAsUserWithStats(user, nodeIP, args,
                         raiseOnError, timeoutSec);
             } else if (raiseOnError) {
                 throw e;
             } else {
                 HDSLog.getActiveLogger().exception(e);
             }
          } catch (Exception e) {
             if (raiseOnError) {
               // Precise rethrow: only IOException or unchecked exceptions can arrive here, so the
               // signature still declares only IOException.
               throw e;
             } else {
               HDSLog.getActiveLogger().exception(e);
             }
         }
         return retVal;
    }

    /**
         * Run command on node as specified user
         *
         * @param user         to run as
         * @param nodeIP       - ip table
         * @param args         - command
         * @param raiseOnError - raise exception on error
         * @param timeoutSec   - timeout in sec (use 0 to disable timeout)
         * @return String
         * @throws IOException
         */
    public static String runRemoteCmdAsUser(String user, String nodeIP, String args, boolean raiseOnError,
                                            int timeoutSec)
            throws IOException {
        Pair<String, Integer> result = runRemoteCmdAsUser(user, nodeIP, DEFAULT_PORT, args, raiseOnError, timeoutSec);
        return getOutputFromRemoteCmdResult(result);
    }

    /**
     * Runs command on node via proxy node.
     *
     * @param proxy        IP of proxy node to run command on
     * @param remote       IP of node to send command to
     * @param args         Command to run
     * @param raiseOnError Whether or not to throw an exception if the command has non-0 exit code
     * @param timeoutSec   Seconds to wait before timing out
     * @return Stdout of command
     * @throws IOException
     */
    public static String runProxiedCmdAsUser(String user, String proxy, final String remote, String args,
                                             boolean raiseOnError, int timeoutSec) throws IOException {
        // The fixed port lets only one proxied call hold it at a time; bind throws if it is
        // already taken.
        int forwardingPort = 9999; // local port forwarded to the remote node
        // The proxy is always reached as root; user applies only to the remote session.
        ConnectInfo target = new ConnectInfo(ROOT, proxy, DEFAULT_PORT);
        SSHClient client = getClient(target);

        LocalPortForwarder.Parameters params = new LocalPortForwarder.Parameters(LOCALHOST, forwardingPort, remote,
                DEFAULT_PORT);
        ServerSocket serverSocket = new ServerSocket();
        // Reuse lets the port be bound again straight after a previous call closed it.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(params.getLocalHost(), params.getLocalPort()));

        final LocalPortForwarder localPortForwarder = client.newLocalPortForwarder(params, serverSocket);
        try {
            // listen blocks until the forwarder is closed, so it runs on its own thread.
            Thread portForwarder = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        localPortForwarder.listen();
                    } catch (IOException e) {
                        throw new RuntimeException("Port forwarding interrupted.", e);
                    }
                }
            });

            // The expected IOException when the forwarder is closed surfaces here and is logged
            // only at FINE.
            portForwarder.setUncaughtExceptionHandler(new LogUncaughtExceptionHandler(Level.FINE));
            // A daemon thread does not keep the JVM alive if close is never reached.
            portForwarder.setDaemon(true);
            portForwarder.start();

            // Connecting to localhost on the forwarding port reaches port 22 on the remote through
            // the proxy, and that client is cached under user@localhost:9999.
            Pair<String, Integer> result = runRemoteCmdAsUser(user, LOCALHOST, forwardingPort, args, raiseOnError,
                    timeoutSec);
            return getOutputFromRemoteCmdResult(result);
        } finally {
            // The client through the forwarder reaches this remote only, so it is not kept for the
            // next proxied call, which may forward the same local port to another remote.
            synchronized (RunCommand.class) {
                SSHClient forwarded = connectionMap.remove(new ConnectInfo(user, LOCALHOST, forwardingPort));
                if (forwarded != null) {
                    forwarded.disconnect();
                }
            }
            // Closing the forwarder first ends its listen loop; once the socket is closed, closing
            // it does nothing.
            localPortForwarder.close();
            serverSocket.close();
        }
    }

    /**
     * Takes a result of a command and returns the stdout string
     * @param result stdout and ret code of a cmd
     * @return stdout string, or null if there is no result
     */
    private static String getOutputFromRemoteCmdResult(Pair<String, Integer> result)
    {
        if (result != null) {
            return result.getFirst();
        } else {
            return null;
        }
    }

    /**
     * Run system command, streaming output to the specified OutputStream
     *
     * @param args         - command
     * @param out          OutputStream to stream command output to
     * @param raiseOnError         - raise exception on error
     * @param timeoutSec   - timeout in sec (use 0 to disable timeout)
     * @throws IOException
     */
    public static void streamSystemCmdOutput(String args, OutputStream out, boolean raiseOnError, int timeoutSec)
            throws IOException, TimeoutException, InterruptedException {
        try {
            List<String> argList = new ArrayList<>();
            // A token is either a run starting with a non-quote character or a quoted span that
            // may hold spaces; all quotes are then removed. "bash -c 'ls -l /tmp'" gives [bash,
            // -c, ls -l /tmp].
            Matcher m = Pattern.compile("([^']\\S*|'[\\s\\S]+?')\\s*").matcher(args);
            while (m.find()) {
                argList.add(m.group(1).replace("'", ""));
            }

            HDSLog.getActiveLogger().info("Input to Runtime.exec: " + argList.toString());
            // The array goes straight to exec with no shell, so pipes, redirects and globs are
            // only interpreted through runShellCmd.
            Process p = Runtime.getRuntime().exec(argList.toArray(new String[argList.size()]));
            StreamWriterThread streamer = new StreamWriterThread(p, out);
            try {
                // The string returned by time is discarded; the output reaches the caller only
                // through out.
                time(p, streamer, args, raiseOnError, timeoutSec);
            } finally {
                // Runs on timeout and on error as well, so a process still running is destroyed.
                streamer.stopStreaming();
                p.destroy();
            }
        } catch (IOException exc) {
            if (raiseOnError) {
                throw exc;
            } else {
                HDSLog.getActiveLogger().exception(exc);
            }
        }
    }

    /**
     * Run system command
     *
     * @param args         - command
     * @param raiseOnError         - raise exception on error
     * @param timeoutSec   - timeout in sec (use 0 to disable timeout)
     * @return String
     * @throws IOException
     * @throws TimeoutException
     * @throws InterruptedException
     */
    public static String runShellCmd(String args, boolean raiseOnError, int timeoutSec) throws IOException,
            TimeoutException, InterruptedException {
        // runShellCmd("ls | wc -l") becomes [bash, -c, ls | wc -l]. Quotes inside args are
        // stripped by the tokenizer.
        return runSystemCmd("bash -c '" + args + "'", raiseOnError, timeoutSec);
    }

    /**
     * Run system command
     *
     * @param args         - command
     * @param raiseOnError         - raise exception on error
     * @param timeoutSec   - timeout in sec (use 0 to disable timeout)
     * @return String
     * @throws IOException
     * @throws TimeoutException
     * @throws InterruptedException
     */
    public static String runSystemCmd(String args, boolean raiseOnError, int timeoutSec) throws InterruptedException,
            IOException, TimeoutException {
        OutputStream output = new ByteArrayOutputStream(1024);
        HDSLog.getActiveLogger().info("Running command: " + args);
        streamSystemCmdOutput(args, output, raiseOnError, timeoutSec);

        // This holds whatever was streamed, which may be partial after a timeout that is only
        // logged.
        return output.toString();
    }

    private static String time(Process p, StreamWriterThread streamWriter, String args, boolean raiseOnError, int timeoutSec)
            throws TimeoutException, IOException, InterruptedException {
        // With timeoutSec 0, join(0) waits until the thread ends, however long that is.
        long timeout = TimeUnit.SECONDS.toMillis(timeoutSec);
        streamWriter.start();
        try {
            streamWriter.join(timeout);
            Integer exitCode = streamWriter.getExitCode();

            // A null exit code is treated as still running once the wait ends.
            if (exitCode == null) {
                timeout(args, timeoutSec, raiseOnError);
                // The process is still running, so its output has no end to read up to.
                return "";
            } else if (exitCode != 0) {
                handleError(args, p, streamWriter, raiseOnError);
            }
            return IOUtils.readFully(streamWriter.getInputStream()).toString();

        } catch (InterruptedException ie) {
            // The streamer is stopped and the interrupt flag restored before rethrowing; the
            // caller's finally destroys the process.
            streamWriter.interrupt();
            Thread.currentThread().interrupt();
            throw ie;
        }
    }

    private static void timeout(String args, int timeoutSec, boolean raiseOnError) throws TimeoutException {
        String msg = "Timeout occurred: Command '" + args + "' did not complete in " + timeoutSec + " seconds";
        if(raiseOnError) {
            throw new TimeoutException(msg);
        }

        HDSLog.getActiveLogger().warning(msg);
    }

    private static void handleError(String args, Process p, StreamWriterThread streamWriter, boolean raiseOnError) throws IOException {
        // Stderr is read only here, after a non-zero exit; stdout is whatever the output stream
        // has collected.
        String errorStreamOut = IOUtils.readFully(p.getErrorStream()).toString();
        String outputStreamOut = streamWriter.getOutput().toString();
        String errLine = "Command " + args + " failed with output:\n" + outputStreamOut + "\n\nand error:" + errorStreamOut;

        if (raiseOnError) {
            throw new RuntimeException(errLine);
        } else {
            HDSLog.getActiveLogger().info("Warning: " + errLine);
        }
    }

    /**
     *  If invoked directly:
     */
    public static void main(String[] argv) throws Exception {

        // Configure the logger
        HDSLog.setupHDSLogger("default", Paths.get("/home/tester/tmp/log.log"));

        System.out.println(runRemoteCmd("172.20.55.62", "whoami", true, 60));

        closeAllConnections();
    }


}
