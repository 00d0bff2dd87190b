/*
 * Exercises RunCommand's SSH and local runners against the test nodes named by Node, and also the
 * second runner in the bash package. Remote calls share cached connections held in
 * RunCommand.connectionMap, so the class-level teardown closes them. One test closes them mid-run
 * to show that the next call rebuilds the cache. Proxied calls all forward through one fixed local
 * port, so each call waits for that port to free before the next one starts, and forwarderRunning
 * checks that no forwarder thread outlives a call. The boolean argument of each runner chooses
 * between raising a failure and returning a quiet value, and the timeout tests cover both choices.
 */
package com.quanoren.auto.commons.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.junit.AfterClass;
import org.junit.Test;

import com.quanoren.auto.commons.exceptions.NoSuchKeyException;
import com.quanoren.auto.commons.util.Pair;

import net.schmizz.sshj.connection.ConnectionException;
import net.schmizz.sshj.connection.channel.direct.LocalPortForwarder;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.transport.TransportException;

public class RunCommandTest {

    @AfterClass
    public static void closeConnections() throws Exception {
        // Runs once after all tests, so the cached SSH connections do not outlive the class.
        RunCommand.closeAllConnections();
    }

    @Test
    public void remoteCommandsGiveOutputAndExitStatus() throws Exception {
        // The boolean chooses whether a failure raises, and the last argument is the timeout in
        // seconds, as the one-second timeout tests show.
        assertEquals("root\n", RunCommand.runRemoteCmd(Node.node(), "whoami", true, 30));
        // Output and exit status come back as a pair; with raising off, exit 3 is reported in the
        // pair instead of being thrown.
        Pair<String, Integer> status = RunCommand.runRemoteCmdGetStatus(Node.node(), "echo out; exit 3", false, 30);
        assertEquals("out\n", status.getFirst());
        assertEquals(Integer.valueOf(3), status.getSecond());
        assertEquals(Node.user() + "\n", RunCommand.runRemoteCmdAsUser(Node.user(), Node.node(), "whoami", true, 30));
        // This overload takes an explicit port; SSH_CONNECTION ends with the server address and
        // port, so its tail proves the command ran on the second node over port 22.
        Pair<String, Integer> asUser = RunCommand.runRemoteCmdAsUser(Node.user(), Node.secondNode(), 22, "echo $SSH_CONNECTION", true, 30);
        assertTrue(asUser.getFirst(), asUser.getFirst().trim().endsWith(Node.secondNode() + " 22"));
        assertEquals(Integer.valueOf(0), asUser.getSecond());

        // The caller owns the session that createSession returns and must close it, which the
        // finally block does.
        Session session = RunCommand.createSession("root", Node.node());
        try {
            Session.Command cmd = session.exec("echo session");
            // Waits for the command to finish, so the whole output is there before it is read.
            cmd.join();
            assertEquals("session\n", net.schmizz.sshj.common.IOUtils.readFully(cmd.getInputStream()).toString());
        } finally {
            session.close();
        }
        // After everything is closed the map must be empty, and the next call must reconnect on
        // its own.
        RunCommand.closeAllConnections();
        assertTrue(RunCommand.connectionMap.isEmpty());
        assertEquals("again\n", RunCommand.runRemoteCmd(Node.node(), "echo again", true, 30));
    }

    @Test
    public void aFailingRemoteCommandRaisesOnlyWhenAsked() throws Exception {
        try {
            // With raising on, the command's stderr becomes the exception message.
            RunCommand.runRemoteCmd(Node.node(), "echo bad >&2; false", true, 30);
            fail("expected the failure to be raised");
        } catch (RuntimeException e) {
            assertEquals("bad\n", e.getMessage());
        }
        // With raising off, a non-zero exit gives back the stdout text, which is empty here.
        assertEquals("", RunCommand.runRemoteCmd(Node.node(), "false", false, 30));
    }

    @Test
    public void aRemoteCommandThatOutlivesItsTimeoutFails() throws Exception {
        long start = System.currentTimeMillis();
        try {
            // Runs sleep 10 against a one-second timeout; the expiry surfaces as the library's
            // ConnectionException.
            RunCommand.runRemoteCmd(Node.node(), "sleep 10", true, 1);
            fail("expected a timeout");
        } catch (ConnectionException e) {
            assertEquals("Timeout expired", e.getMessage());
        }
        // Without raising, a remote call that times out returns null.
        assertNull(RunCommand.runRemoteCmd(Node.node(), "sleep 10", false, 1));
        // Two one-second timeouts must finish well under the 8 s bound, which proves neither call
        // waited for sleep 10 to end.
        assertTrue(System.currentTimeMillis() - start < 8000);
    }

    /**
     * The JUnit timeout turns a hang on a refused login into a test failure.
     */
    @Test(timeout = 30000)
    public void aNodeThatRefusesEverySessionIsReported() throws Exception {
        try {
            RunCommand.createSession("refused", Node.node());
            fail("the node refuses sessions to this user");
        } catch (ConnectionException expected) {
        }
    }

    @Test
    public void proxiedCommandsReachEachRemoteInTurn() throws Exception {
        // The first case proxies through the node to itself, so both hops end at the same address.
        String first = RunCommand.runProxiedCmdAsUser("root", Node.node(), Node.node(), "echo $SSH_CONNECTION", true, 30);
        // All forwarding shares one local port, so each call waits for it to free before the next
        // call binds it.
        awaitForwardingPortFree();
        String second = RunCommand.runProxiedCmdAsUser("root", Node.node(), Node.secondNode(), "echo $SSH_CONNECTION", true, 30);
        awaitForwardingPortFree();
        String asUser = RunCommand.runProxiedCmdAsUser(Node.user(), Node.node(), Node.secondNode(), "whoami", true, 30);
        awaitForwardingPortFree();

        assertTrue(first, first.trim().endsWith(" " + Node.node() + " 22"));
        assertTrue(second, second.trim().endsWith(" " + Node.secondNode() + " 22"));
        assertEquals(Node.user() + "\n", asUser);
    }

    @Test
    public void aProxiedCallLeavesNoForwarderRunning() throws Exception {
        assertEquals("root\n", RunCommand.runProxiedCmdAsUser("root", Node.node(), Node.secondNode(), "whoami", true, 30));
        awaitForwardingPortFree();
        // A forwarder thread can linger briefly after the port frees, so this polls up to 50 times
        // at 100 ms before asserting.
        for (int i = 0; i < 50 && forwarderRunning(); i++) {
            Thread.sleep(100);
        }
        assertFalse(forwarderRunning());
    }

    private static boolean forwarderRunning() {
        // Walks the stack of every live thread; any frame from LocalPortForwarder means a
        // forwarder is still running.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(LocalPortForwarder.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This sandbox's network stack keeps the forwarding port busy until the previous forwarder has
     * closed its side of the connection, a moment after the call returns.
     */
    private static void awaitForwardingPortFree() throws Exception {
        // Makes up to 50 tries, 100 ms apart, for about five seconds in all; if the port never
        // frees, it returns without failing.
        for (int i = 0; i < 50; i++) {
            try (ServerSocket probe = new ServerSocket()) {
                // Address reuse keeps a socket lingering in TIME_WAIT from counting as busy, so
                // only a live listener makes the bind fail.
                probe.setReuseAddress(true);
                probe.bind(new InetSocketAddress("localhost", 9999));
                return;
            } catch (BindException busy) {
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void anUnsettledKeyExchangeFallsBackToTheSshClient() throws Exception {
        // fallbackNode takes the fallback path, and its output and exit status must match those of
        // the normal node.
        assertEquals("root\n", RunCommand.runRemoteCmd(Node.fallbackNode(), "whoami", true, 30));
        Pair<String, Integer> status = RunCommand.runRemoteCmdGetStatus(Node.fallbackNode(), "exit 4", false, 30);
        assertEquals(Integer.valueOf(4), status.getSecond());
        // The node, not this side, expands the command.
        String command = "echo \"$SSH_CONNECTION\" | awk '{print \"port\", $4}'";
        // awk's $4 is the fourth field of SSH_CONNECTION, the server port; the quotes and $ must
        // reach the remote shell intact on both paths for it to print "port 22".
        assertEquals("port 22\n", RunCommand.runRemoteCmd(Node.node(), command, true, 30));
        assertEquals("port 22\n", RunCommand.runRemoteCmd(Node.fallbackNode(), command, true, 30));
    }

    @Test
    public void aTransportFailureIsRaisedOrLogged() throws Exception {
        // Something other than sshd answers here: it greets each client with a line and hangs up.
        try (ServerSocket notSsh = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Accepts each client, writes one line and closes it; once the try block closes
            // notSsh, accept throws and the thread ends.
            Thread server = new Thread(() -> {
                while (true) {
                    try (Socket client = notSsh.accept()) {
                        client.getOutputStream().write("not ssh\r\n".getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
            // The thread is a daemon, so a thread still blocked in accept cannot keep the JVM
            // alive.
            server.setDaemon(true);
            server.start();
            // Port 0 picked a free loopback port, so the host and port are read back from the
            // socket.
            String host = notSsh.getInetAddress().getHostAddress();
            try {
                // Uses a five-second timeout; the non-SSH greeting must fail as
                // TransportException.
                RunCommand.runRemoteCmdAsUser("root", host, notSsh.getLocalPort(), "true", true, 5);
                fail("expected the connection to fail");
            } catch (TransportException expected) {
            }
            // Without raising, the same transport failure returns null.
            assertNull(RunCommand.runRemoteCmdAsUser("root", host, notSsh.getLocalPort(), "true", false, 5));
        }
    }

    @Test
    public void aMissingKeyResourceIsRefused() throws Exception {
        List<URL> urls = new ArrayList<>();
        // Drops every classpath entry that holds the key resource, so the copy of RunCommand
        // loaded below cannot find it.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!new File(entry, "id_dsa.archivas_weak").exists()) {
                urls.add(new File(entry).toURI().toURL());
            }
        }
        // A null parent leaves only the bootstrap loader above this one, so RunCommand and its
        // dependencies load again from the filtered URLs.
        try (URLClassLoader withoutKeys = new URLClassLoader(urls.toArray(new URL[0]), null)) {
            Class<?> runCommand = withoutKeys.loadClass(RunCommand.class.getName());
            // Reflection is needed because this RunCommand is a different class from the one
            // compiled against; its exceptions arrive wrapped in InvocationTargetException.
            runCommand.getMethod("runRemoteCmd", String.class, String.class, boolean.class, int.class)
                    .invoke(null, Node.node(), "true", true, 30);
            fail("expected NoSuchKeyException");
        } catch (InvocationTargetException e) {
            // The class is compared by name because NoSuchKeyException from the other loader is a
            // different class, so a catch on the local type would not match.
            assertEquals(NoSuchKeyException.class.getName(), e.getCause().getClass().getName());
            assertEquals("Couldn't find the SSH key!", e.getCause().getMessage());
        }
    }

    @Test
    public void localCommandsRunWithTheirTimeouts() throws Exception {
        // Quoted text comes back intact, so the quotes are honoured when the command is split.
        assertEquals("a b\n", RunCommand.runSystemCmd("echo 'a b'", true, 30));
        // runShellCmd hands the whole line to a shell, so the pipe works.
        assertEquals("x y\n", RunCommand.runShellCmd("echo x y | cat", true, 30));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes stdout to the given stream instead of returning it; printf adds no newline.
        RunCommand.streamSystemCmdOutput("printf streamed", out, true, 30);
        assertEquals("streamed", out.toString("UTF-8"));
        try {
            RunCommand.runSystemCmd("ls /no/such/path", true, 30);
            fail("expected the failure to be raised");
        } catch (RuntimeException e) {
            // The message carries ls's stderr, and only a fragment of it is checked.
            assertTrue(e.getMessage(), e.getMessage().contains("No such file or directory"));
        }
        assertEquals("", RunCommand.runSystemCmd("false", false, 30));

        long start = System.currentTimeMillis();
        try {
            RunCommand.runSystemCmd("sleep 10", true, 1);
            fail("expected a timeout");
        } catch (TimeoutException e) {
            // The timeout message names the command and the number of seconds allowed.
            assertEquals("Timeout occurred: Command 'sleep 10' did not complete in 1 seconds", e.getMessage());
        }
        // Unlike the remote runner, which returns null, a local timeout without raising returns an
        // empty string.
        assertEquals("", RunCommand.runSystemCmd("sleep 10", false, 1));
        assertTrue(System.currentTimeMillis() - start < 8000);
    }

    @Test
    public void bashRunnerRunsLocallyAndThroughTheSshClient() throws Exception {
        // The bash-package runner keeps the double space, so the quoted argument reaches bash
        // intact.
        assertEquals("a  b\n", com.quanoren.auto.commons.cmd.bash.RunCommand.runSystemCmd("echo \"a  b\"", true, 30));
        Pair<String, Integer> local = com.quanoren.auto.commons.cmd.bash.RunCommand.runSystemCmdWithExitCode("echo x; exit 5", false, 30);
        assertEquals("x\n", local.getFirst());
        assertEquals(Integer.valueOf(5), local.getSecond());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Here the stream call returns the exit code, and the text gains a trailing newline,
        // unlike the other runner's streamed output.
        assertEquals(0, com.quanoren.auto.commons.cmd.bash.RunCommand.streamSystemCmdOutput("printf streamed", out, true, 30));
        assertEquals("streamed\n", out.toString("UTF-8"));
        try {
            com.quanoren.auto.commons.cmd.bash.RunCommand.runSystemCmd("echo failed >&2; exit 1", true, 30);
            fail("expected the failure to be raised");
        } catch (java.io.IOException e) {
            assertEquals("failed\n", e.getMessage());
        }
        long start = System.currentTimeMillis();
        // A timeout without raising shows up as exit code -1 in the pair.
        assertEquals(-1, com.quanoren.auto.commons.cmd.bash.RunCommand.runSystemCmdWithExitCode("sleep 10", false, 1).getSecond().intValue());
        assertTrue(System.currentTimeMillis() - start < 8000);

        assertEquals("root\n", com.quanoren.auto.commons.cmd.bash.RunCommand.runRemoteCmd(Node.node(), "whoami", true, 30));
        assertEquals(Node.user() + "\n",
                com.quanoren.auto.commons.cmd.bash.RunCommand.runRemoteCmdAsUser(Node.user(), Node.secondNode(), "whoami", true, 30));
        // The double space and exit 2 check that quoting and the exit status survive the remote
        // hop.
        Pair<String, Integer> remote = com.quanoren.auto.commons.cmd.bash.RunCommand.runRemoteCmdGetStatus(Node.node(), "echo \"q  q\"; exit 2", false, 30);
        assertEquals("q  q\n", remote.getFirst());
        assertEquals(Integer.valueOf(2), remote.getSecond());
    }
}
