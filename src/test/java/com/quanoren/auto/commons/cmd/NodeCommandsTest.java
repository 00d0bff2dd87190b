/*
 * Integration tests of the remote command helpers against the test nodes that Node names. Each
 * test runs real commands and checks either their output or the lines the node side appends to
 * Node.records(). closeConnections ends RunCommand's connections once all tests have run. Local
 * files live in a temporary folder that JUnit deletes after each test. Remote files go under a
 * fresh /tmp directory for each call of remoteDir.
 */
package com.quanoren.auto.commons.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NodeCommandsTest {

    /**
     * A new temporary folder for each test, deleted after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @AfterClass
    public static void closeConnections() throws Exception {
        RunCommand.closeAllConnections();
    }

    private String remoteDir() throws Exception {
        // nanoTime keeps the directory names of separate calls and runs on the same node apart.
        String dir = "/tmp/node-commands-" + System.nanoTime();
        FileSystemCommands.createRemoteDir(Paths.get(dir), Node.node());
        return dir;
    }

    @Test
    public void osCommandsReadTheNodesClockFilesystemsAndMemory() throws Exception {
        long now = System.currentTimeMillis();
        long nodeTime = OsCommands.getCurrentTimeInMillis(Node.node());
        // The node's clock must be within 5 seconds of the local one, so the two machines need to
        // agree roughly on the time.
        assertTrue(Math.abs(nodeTime - now) < 5000);
        assertTrue(Math.abs(OsCommands.getCurrentTimeInMillis(Node.user(), Node.node()) - now) < 5000);
        // getCurrentTime takes no host, and its value in seconds is compared with the local clock
        // within 5 s.
        assertTrue(Math.abs(OsCommands.getCurrentTime(TimeUnit.SECONDS) - now / 1000) < 5);
        long boot = Long.parseLong(OsCommands.getBootTime(Node.node(), TimeUnit.MILLISECONDS));
        // Boot time must be positive and no later than now, allowing 1 s for skew.
        assertTrue(boot > 0 && boot <= now + 1000);

        Map<String, OsCommands.FilesystemUsageInfo> filesystems = OsCommands.getFilesystemInfo(Node.node());
        assertFalse(filesystems.isEmpty());
        for (OsCommands.FilesystemUsageInfo fs : filesystems.values()) {
            assertTrue(fs.getTotal() >= fs.getUsed());
        }
        OsCommands.MemoryUsageInfo memory = OsCommands.getMemoryInfo(Node.node());
        // Used memory must be strictly between zero and the total.
        assertTrue(memory.getTotal() > 0 && memory.getUsed() > 0 && memory.getUsed() < memory.getTotal());
    }

    @Test
    public void aTimeJustAfterMidnightIsSetWithHourZero() throws Exception {
        // 1 January 2030 at 00:30:05 is recorded as date 010100302030.05, month, day, hour,
        // minute, year and then seconds. The hour is 00, not 12 or 24.
        OsCommands.setLocalTimeTo(new GregorianCalendar(2030, Calendar.JANUARY, 1, 0, 30, 5).getTimeInMillis());
        assertTrue(Node.records().contains("date 010100302030.05"));
    }

    /** Prints "gone" once the process has ended (a zombie counts as ended). */
    private static final String GONE = "sleep 0.5; ps -o stat= -p %s | grep -qv Z || echo gone";

    @Test
    public void killRebootAndResetReachTheNode() throws Exception {
        // nohup and the redirects let the sleep outlive the command, which returns at once. echo
        // $! prints the sleep's pid.
        String pid = RunCommand.runRemoteCmd(Node.node(), "nohup sleep 600 > /dev/null 2>&1 & echo $!", true, 30).trim();
        OsCommands.kill(Node.node(), OsCommands.Signal.SIGKILL, pid);
        // String.format puts the pid into GONE. A kill without a user argument must end a process
        // started as root.
        assertEquals("gone", RunCommand.runRemoteCmd(Node.node(), String.format(GONE, pid), true, 30).trim());
        String userPid = RunCommand.runRemoteCmdAsUser(Node.user(), Node.node(), "nohup sleep 600 > /dev/null 2>&1 & echo $!", true, 30).trim();
        // The same check for a process of the non-root user, killed through the user overload.
        OsCommands.kill(Node.user(), Node.node(), OsCommands.Signal.SIGKILL, userPid);
        assertEquals("gone", RunCommand.runRemoteCmd(Node.node(), String.format(GONE, userPid), true, 30).trim());

        OsCommands.rebootNode(Node.node());
        OsCommands.resetNode(Node.node());
        assertTrue(Node.records().contains("reboot"));
        // rebootNode is checked through the recorded reboot command, and resetNode through the b
        // it wrote to a sysrq-trigger file under NODE_DIR.
        assertEquals("b", new String(Files.readAllBytes(Paths.get(System.getenv("NODE_DIR"), "sysrq-trigger")), StandardCharsets.UTF_8).trim());
        // The first two termination signals carry ids 9 and 11, in that order.
        assertEquals(Arrays.asList(9, 11), Arrays.asList(OsCommands.Signal.terminationSignals()[0].id(), OsCommands.Signal.terminationSignals()[1].id()));
    }

    @Test
    public void fileSystemCommandsManageAndCopyRemoteFiles() throws Exception {
        String dir = remoteDir();
        Path file = Paths.get(dir, "a.txt");
        assertTrue(FileSystemCommands.remoteDirExists(Node.node(), Paths.get(dir)));
        assertFalse(FileSystemCommands.remoteFileExists(Node.node(), file));
        FileSystemCommands.setRemoteFileContents(Node.node(), file, "it's here");
        // The apostrophe shows the contents are quoted for the remote shell. The trailing newline
        // shows that the written file ends with one.
        assertEquals("it's here\n", FileSystemCommands.getRemoteFileContents(Node.node(), file));
        FileSystemCommands.moveRemoteFile(Node.node(), file, Paths.get(dir, "b.txt"));
        FileSystemCommands.createEmptyRemoteFile(Node.node(), Paths.get(dir, "c.txt"));
        assertTrue(FileSystemCommands.remoteFileExists(Node.node(), Paths.get(dir, "c.txt")));

        Path local = folder.newFile("local.txt").toPath();
        Files.write(local, "copied".getBytes(StandardCharsets.UTF_8));
        FileSystemCommands.copyFileToRemote(Node.node(), local, Paths.get(dir, "copied.txt"));
        // Copies as root to the second node. Reading the file from the first node means the test
        // expects both addresses to reach the same files.
        FileSystemCommands.copyFileToRemote("root", Node.secondNode(), local, Paths.get(dir, "copied2.txt"));
        assertEquals("copied", FileSystemCommands.getRemoteFileContents(Node.node(), Paths.get(dir, "copied2.txt")));
        Path back = folder.getRoot().toPath().resolve("back");
        // Copying a directory creates back locally, with the files inside it.
        FileSystemCommands.copyRemotePath(Node.node(), Paths.get(dir), back);
        assertEquals("it's here\n", new String(Files.readAllBytes(back.resolve("b.txt")), StandardCharsets.UTF_8));
        Path back2 = folder.getRoot().toPath().resolve("back2");
        // Copying a single file to back2 makes back2 the file itself.
        FileSystemCommands.copyRemotePath("root", Node.node(), Paths.get(dir, "copied.txt"), back2);
        assertEquals("copied", new String(Files.readAllBytes(back2), StandardCharsets.UTF_8));

        FileSystemCommands.removeRemoteFile(Node.node(), Paths.get(dir, "c.txt"));
        assertFalse(FileSystemCommands.remoteFileExists(Node.node(), Paths.get(dir, "c.txt")));
        // Two directories, one whose name has a space, show that removeRemoteDirectory quotes its
        // path and removes only a b.
        RunCommand.runRemoteCmd(Node.node(), "mkdir '" + dir + "/a b' " + dir + "/a", true, 30);
        FileSystemCommands.removeRemoteDirectory(Node.node(), Paths.get(dir, "a b"));
        assertFalse(FileSystemCommands.remoteDirExists(Node.node(), Paths.get(dir, "a b")));
        assertTrue(FileSystemCommands.remoteDirExists(Node.node(), Paths.get(dir, "a")));
        // The directory is emptied but kept, so ls prints nothing and the directory can then be
        // removed.
        FileSystemCommands.cleanRemoteDirectory(Node.node(), Paths.get(dir));
        assertEquals("", RunCommand.runRemoteCmd(Node.node(), "ls " + dir, true, 30));
        FileSystemCommands.removeRemoteDirectory(Node.node(), Paths.get(dir));
        assertFalse(FileSystemCommands.remoteDirExists(Node.node(), Paths.get(dir)));

        Path localDir = folder.getRoot().toPath().resolve("made/deep");
        // made doesn't exist yet, so the missing parents are created too.
        FileSystemCommands.createDirIfNotExists(localDir);
        FileSystemCommands.copy(local.toString(), localDir.resolve("x").toString());
        assertTrue(FileSystemCommands.exists(localDir.resolve("x")));
        FileSystemCommands.removeDirectory(localDir);
        assertFalse(FileSystemCommands.exists(localDir));
    }

    @Test
    public void networkCommandsAskTheNodeAndItsBackEnd() throws Exception {
        assertEquals(RunCommand.runRemoteCmd(Node.node(), "cat /proc/sys/kernel/hostname", true, 30),
                NetworkCommands.getSystemHostname(Node.node()));
        // The tests expect the local address to be the first node's.
        assertEquals(Node.node(), NetworkCommands.getLocalIP());
        // Closing the context brings the interface back up, so down is recorded inside the try and
        // up after it.
        try (NetworkCommands.NetworkDownContext down = NetworkCommands.shutdownNetworkInterface(Node.node(), NetworkCommands.ETH1)) {
            assertTrue(Node.records().contains("ip link set eth1 down"));
        }
        assertTrue(Node.records().contains("ip link set eth1 up"));
        // The command run via the second node answers as root.
        assertEquals("root\n", NetworkCommands.runCommandViaBackend(Node.node(), Node.secondNode(), "whoami", true));
        NetworkCommands.shutdownEth0ViaBackend(Node.node(), Node.secondNode());
        NetworkCommands.startupEth0ViaBackend(Node.node(), Node.secondNode());
        assertTrue(Node.records().containsAll(Arrays.asList("ifdown eth0", "ifup eth0")));
    }

    @Test
    public void multiNodeCommandRunsOnEveryNode() throws Exception {
        // $SSH_CONNECTION ends with the server's address and port 22, so each result shows which
        // node ran it.
        Map<String, String> results = MultiNodeCommand.runRemoteCommand(Node.nodes(), "echo $SSH_CONNECTION");
        assertEquals(2, results.size());
        for (String node : Node.nodes()) {
            assertTrue(results.get(node), results.get(node).trim().endsWith(" " + node + " 22"));
        }
        try {
            // false exits non-zero on every node, which makes the call throw ExecutionException
            // with a RuntimeException as its cause.
            MultiNodeCommand.runRemoteCommand(Node.nodes(), "false", 30, true);
            org.junit.Assert.fail("expected the failure of a node");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof RuntimeException);
        }
    }

    @Test
    public void pythonAndTarRunLocallyAndOnTheNode() throws Exception {
        Path script = folder.newFile("hello.py").toPath();
        Files.write(script, "print('hello', 6 * 7)".getBytes(StandardCharsets.UTF_8));
        // Python 3 prints the two arguments separated by a space, giving hello 42.
        assertEquals("hello 42\n", PythonCommands.runPython(script.toString(), true, 30));

        Path data = folder.newFolder("data").toPath();
        Files.write(data.resolve("one.txt"), "1".getBytes(StandardCharsets.UTF_8));
        String archive = folder.getRoot() + "/data.tar.gz";
        // The folder is opened to everyone so the non-root user can reach the archive, which is
        // made readable further down.
        folder.getRoot().setExecutable(true, false);
        // -C data stores one.txt without its directory path, as the listing shows.
        new Tar.TarBuilder().create().gzip().fileName(archive).changeDir(data.toString()).addFile("one.txt").build().runLocally();
        assertEquals("one.txt\n", new Tar.TarBuilder().list().gzip().fileName(archive).build().runLocally());
        Tar extract = new Tar.TarBuilder().extract().verbose().gzip().fileName(archive).changeDir(folder.newFolder("out").toString()).timeout(30).build();
        // The builder's flags join into one option group, -xvzf, followed by the archive and the
        // -C target.
        assertEquals("tar -xvzf " + archive + " -C " + folder.getRoot() + "/out", extract.constructCommand());
        // Run on the node, the extraction fills the local out folder, so the test expects the node
        // and this machine to share that path.
        assertEquals("one.txt\n", extract.runOnRemote(Node.node()));
        assertEquals("1", new String(Files.readAllBytes(folder.getRoot().toPath().resolve("out/one.txt")), StandardCharsets.UTF_8));
        new java.io.File(archive).setReadable(true, false);
        assertEquals("one.txt\n", new Tar.TarBuilder().list().gzip().fileName(archive).build().runOnRemoteAsUser(Node.user(), Node.node()));
        // diff prints nothing when the archive matches the files under data.
        assertEquals("", new Tar.TarBuilder().diff().gzip().fileName(archive).changeDir(data.toString()).build().runLocally());
    }
}
