/*
 * Runs builder-style wrappers around shell tools on a node, the local machine or as another user.
 * It checks both the command line each builder produces and the output the command returns. Before
 * each test, makeDir creates a new scratch directory under /tmp, named with System.nanoTime so
 * runs do not collide. Files are seeded through write, and connections are closed once after the
 * class. Tests assert exact text, so spacing and trailing newlines in the expected strings matter.
 */
package com.quanoren.auto.commons.os.commands;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import com.quanoren.auto.commons.cmd.FileSystemCommands;
import com.quanoren.auto.commons.cmd.Node;
import com.quanoren.auto.commons.cmd.RunCommand;

public class CommandWrappersTest {

    /**
     * Scratch directory on the node, reassigned before every test by makeDir.
     */
    private String dir;

    @Before
    public void makeDir() throws Exception {
        dir = "/tmp/wrappers-" + System.nanoTime();
        // chmod 777 opens the directory to every user, because some commands here run as
        // Node.user() rather than root.
        RunCommand.runRemoteCmd(Node.node(), "mkdir -p " + dir + " && chmod 777 " + dir, true, 30);
    }

    @AfterClass
    public static void closeConnections() throws Exception {
        RunCommand.closeAllConnections();
    }

    /**
     * Puts text into a file of the given name inside the scratch directory on the node.
     */
    private void write(String name, String text) throws Exception {
        FileSystemCommands.setRemoteFileContents(Node.node(), Paths.get(dir, name), text);
    }

    @Test
    public void filesAreListedInspectedAndSearched() throws Exception {
        write("one.log", "alpha\nbeta 42\ngamma");
        write("two.log", "beta 7");

        // The listing comes back as one array element per entry, in ls's name order; with
        // listDirEntries, ls lists the directory itself, so only its path is returned.
        assertArrayEquals(new String[] {"one.log", "two.log"}, new Ls.LsBuilder(dir).build().run(Node.node(), true));
        assertArrayEquals(new String[] {dir}, new Ls.LsBuilder(dir).listDirEntries().build().run());
        assertEquals("ls " + dir, new Ls.LsBuilder(dir).build().constructCmd());
        // The format prints octal mode, owner and name separated by spaces, and the expected text
        // keeps the trailing space before the newline.
        assertEquals("644 root " + dir + "/one.log \n",
                new Stat.StatBuilder(dir + "/one.log").useFormat().addFormatOptions(Stat.FormatOptions.OCTAL_ACCESS,
                        Stat.FormatOptions.USERNAME, Stat.FormatOptions.FILENAME).build().run(Node.node(), true));

        // The glob matches two files, which would normally prefix each line with its file name;
        // suppressNamePrefix drops that prefix, leaving the matching lines in file order.
        assertEquals("beta 42\nbeta 7\n", new Grep.GrepBuilder("beta", dir + "/*.log").suppressNamePrefix().build().run(Node.node()));
        Grep regex = new Grep.GrepBuilder("^beta [0-9][0-9]$", dir + "/one.log").regex().matchBinaryAsText().build();
        // regex() puts the pattern after -e inside double quotes so the shell does not split it at
        // the space, and matchBinaryAsText adds -a.
        assertEquals("grep -a -e \"^beta [0-9][0-9]$\" " + dir + "/one.log", regex.constructCmd());
        assertEquals("beta 42\n", regex.run(Node.node()));
        // maxMatchCount(1) stops at the first line containing "a", which is alpha;
        // numTrailingLines(1) adds the line after it, so the result is alpha then beta 42.
        assertEquals("alpha\nbeta 42\n", new Grep.GrepBuilder("a", dir + "/one.log").maxMatchCount(1).numTrailingLines(1).build().run(Node.node()));
        // numLeadingLines(1) adds the line before the gamma match.
        assertEquals("beta 42\ngamma\n", new Grep.GrepBuilder("gamma", dir + "/one.log").numLeadingLines(1).build().run(Node.node()));
        assertEquals("alpha\ngamma\n", new Grep.GrepBuilder("beta", dir + "/one.log").invertMatch().build().run(Node.node()));
        // grep exits non-zero when nothing matches, and by default run turns that into a
        // RuntimeException.
        try {
            new Grep.GrepBuilder("nothing", dir + "/one.log").build().run(Node.node());
            fail("a pattern that matches nothing fails grep");
        } catch (RuntimeException expected) {
        }
        // With the missing-file message suppressed and setRaiseOnError(false), the failure comes
        // back as an empty string instead of an exception.
        assertEquals("", new Grep.GrepBuilder("nothing", dir + "/missing.log").suppressFileExistErr().setRaiseOnError(false).build().run(Node.node()));
        assertEquals("beta 7\n", new Grep.GrepBuilder("beta", dir + "/two.log").build().run());
    }

    @Test
    public void processesAreFoundAndStopped() throws Exception {
        // A copy of sleep under a unique short name lets ps, pgrep and pkill match only these
        // processes; the modulo keeps the name well inside the 15 characters the kernel keeps as a
        // process name, which pgrep matches by default.
        String name = "ws" + System.nanoTime() % 1000000;
        RunCommand.runRemoteCmd(Node.node(), "cp /usr/bin/sleep " + dir + "/" + name + "; nohup " + dir + "/" + name
                + " 600 > /dev/null 2>&1 &", true, 30);
        // A second copy runs as Node.user() with 601 as its argument, so its ps line can be told
        // apart from the root copy that runs with 600.
        RunCommand.runRemoteCmdAsUser(Node.user(), Node.node(), "nohup " + dir + "/" + name + " 601 > /dev/null 2>&1 &", true, 30);

        // cmdline filters by the name and PID_FORMAT prints only PIDs, giving one element per
        // process, two here.
        String[] pids = new PS.Builder().cmdline(name).format(PS.PID_FORMAT).build().run(Node.node());
        String[] userProcesses = new PS.Builder().format("user=,args=").build().run(Node.user(), Node.node());
        String pgrep = new Pgrep.PgrepBuilder(name).build().run(Node.node(), true);
        assertEquals(2, pids.length);
        // pgrep's output split on newlines must hold the same PIDs in the same order as ps; spaces
        // are stripped because ps pads its columns.
        assertEquals(Arrays.asList(pids).toString().replace(" ", ""), Arrays.asList(pgrep.trim().split("\n")).toString().replace(" ", ""));
        // The run(user, node) overload runs ps as that user; the padding after the user column is
        // why the expected text has several spaces.
        assertTrue(Arrays.toString(userProcesses), Arrays.toString(userProcesses).contains("tester   " + dir + "/" + name + " 601"));

        // run(Node.nodes()) sends pkill to each node in the list.
        new Pkill.PkillBuilder(name).build().run(Node.nodes());
        Thread.sleep(300);
        // Killed processes whose parent has gone may stay as zombies (Z) on this machine.
        for (String state : new PS.Builder().cmdline(name).format("stat=").build().run(Node.node())) {
            assertEquals("Z", state.trim().substring(0, 1));
        }
        // With false passed, a pgrep that finds nothing yields an empty string rather than an
        // exception.
        assertEquals("", new Pgrep.PgrepBuilder("no-such-process").build().run(Node.node(), false));
    }

    @Test
    public void clocksAreReadLocallyOnTheNodeAndAsAUser() throws Exception {
        // Local seconds since the epoch; each reading below must fall within 5 seconds of it,
        // which leaves room for command latency.
        long now = System.currentTimeMillis() / 1000;
        DateCmd seconds = new DateCmd.DateBuilder().format(DateCmd.DateCmdFormat.SECONDS_SINCE.getRepresentation()).build();
        assertEquals("date +%s", seconds.constructCmd());
        assertTrue(Math.abs(Long.parseLong(seconds.run()) - now) < 5);
        assertTrue(Math.abs(Long.parseLong(seconds.run(Node.node())) - now) < 5);
        assertTrue(Math.abs(Long.parseLong(seconds.run(Node.user(), Node.node())) - now) < 5);
        String day = new DateCmd.DateBuilder().format(DateCmd.DateCmdFormat.DATE.getRepresentation()).build().run(Node.node());
        // The DATE format gives three two-digit fields separated by slashes.
        assertTrue(day, day.matches("\\d\\d/\\d\\d/\\d\\d"));

        new DateCmd.DateBuilder().set("010112002030.00").build().run(Node.node());
        // The check looks for the exact date command in Node.records() rather than reading the
        // clock back.
        assertTrue(Node.records().contains("date 010112002030.00"));
    }

    @Test
    public void archivesAreExtractedAndCompressed() throws Exception {
        write("inside.txt", "zipped");
        // The archive is built with zip on the node and its source file removed, so inside.txt can
        // only reappear through extraction.
        RunCommand.runRemoteCmd(Node.node(), "cd " + dir + " && zip -q archive.zip inside.txt && rm inside.txt", true, 30);

        new Unzip.UnzipBuilder(dir + "/archive.zip").extractTo(dir + "/remote").build().runOnRemote(Node.node());
        assertEquals("zipped\n", FileSystemCommands.getRemoteFileContents(Node.node(), Paths.get(dir, "remote/inside.txt")));
        Unzip local = new Unzip.UnzipBuilder(dir + "/archive.zip").overwrite().extractTo(dir + "/remote").build();
        // buildCmd uses the absolute unzip path, -o to overwrite without prompting and -d for the
        // target; the expected string keeps two spaces after the path.
        assertEquals("/usr/bin/unzip  -o " + dir + "/archive.zip -d " + dir + "/remote", local.buildCmd());
        // runOnSystem runs this command without a node argument; -o keeps unzip from prompting if
        // inside.txt already exists in the target.
        local.runOnSystem();
        try {
            new Unzip.UnzipBuilder(dir + "/missing.zip").build().runOnRemote(Node.node());
            fail("a missing archive fails");
        } catch (RuntimeException expected) {
        }

        // keep() leaves the original file next to the .gz; this run overload takes the user name
        // before the node.
        new Gzip.GzipBuilder(dir + "/remote/inside.txt").keep().build().run("root", Node.node());
        assertTrue(FileSystemCommands.remoteFileExists(Node.node(), Paths.get(dir, "remote/inside.txt.gz")));
        // Removing the original means only the uncompress step below can recreate it.
        RunCommand.runRemoteCmd(Node.node(), "rm " + dir + "/remote/inside.txt", true, 30);
        new Gzip.GzipBuilder(dir + "/remote/inside.txt.gz").uncompress().build().run("root", Node.node());
        assertEquals("zipped\n", FileSystemCommands.getRemoteFileContents(Node.node(), Paths.get(dir, "remote/inside.txt")));
    }

    /**
     * The timeout ends the test if the capture thread never returns.
     */
    @Test(timeout = 60000)
    public void packetsAreCapturedUntilTcpdumpIsStopped() throws Exception {
        // notConvertAddresses leaves addresses numeric; Type.PORT with destinationIp("22") filters
        // on port 22, capturing on the loopback interface.
        final Tcpdump tcpdump = new Tcpdump.TcpdumpBuilder().notConvertAddresses().type(Tcpdump.Type.PORT).destinationIp("22")
                .tcpdumpInterface("lo").build();
        // tcpdump runs on its own thread so the test can open a connection and then stop it with
        // pkill; a checked exception is rethrown unchecked because a Runnable cannot throw one.
        Thread capture = new Thread(() -> {
            try {
                tcpdump.run(Collections.singletonList(Node.node()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        capture.start();
        // The first pause gives tcpdump time to start listening; the second, after the connection,
        // gives it time to record the SYN before pkill.
        Thread.sleep(2000);
        new java.net.Socket(Node.secondNode(), 22).close();
        Thread.sleep(500);
        new Pkill.PkillBuilder("tcpdump").build().run(Collections.singletonList(Node.node()));
        capture.join(TimeUnit.SECONDS.toMillis(30));

        String captured = FileSystemCommands.getRemoteFileContents(Node.node(), Paths.get(Tcpdump.TCPDUMP_LOG));
        // The log on the node must show a SYN (Flags [S]) sent to the second node's port 22.
        assertTrue(captured, captured.contains(" > " + Node.secondNode() + ".22: Flags [S]"));
    }

    @Test
    public void keytabsAreListed() throws Exception {
        String keytab = dir + "/test.keytab";
        // ktutil reads the printf lines as its commands: it adds an aes256 entry with key version
        // 3, takes the password from the next line, and then writes the keytab file.
        RunCommand.runRemoteCmd(Node.node(), "printf 'addent -password -p tester@TEST.LAN -k 3 -e aes256-cts-hmac-sha1-96\\nsecret\\nwkt "
                + keytab + "\\n' | ktutil", true, 30);

        String listed = new Klist.KlistBuilder().listKeysInKeyTab(keytab).timestamp().encryptionType().build().runRemoteCommand(Node.node());
        assertEquals("klist -t -e -k " + keytab, new Klist.KlistBuilder().listKeysInKeyTab(keytab).timestamp().encryptionType().build().constructCmd());
        // -k reads the keytab, -t adds timestamps and -e adds encryption types; (?s) lets the
        // regex span lines while expecting kvno 3, two timestamp fields, the principal and the
        // type.
        assertTrue(listed, listed.matches("(?s).*   3 \\S+ \\S+ tester@TEST.LAN \\(aes256-cts-hmac-sha1-96\\).*"));
        // encryptionKey makes klist print each key in hex, in parentheses after the principal.
        assertTrue(new Klist.KlistBuilder().listKeysInKeyTab(keytab).encryptionKey().build().runRemoteCommand(Node.node())
                .contains("tester@TEST.LAN (0x"));
    }

    @Test
    public void hardwareIdentityIsRead() throws Exception {
        // With no keyword dmidecode prints the whole table; with a keyword it prints just that one
        // value and a newline.
        assertTrue(new DmiDecode.DmiDecodeBuilder().build().run(Node.node()).contains("System Information"));
        assertEquals("Example Systems Inc.\n", new DmiDecode.DmiDecodeBuilder().keyword(DmiDecode.KeyWord.MANUFACTURER).build().run(Node.node()));
        assertEquals("Node Server 3000\n", new DmiDecode.DmiDecodeBuilder().keyword(DmiDecode.KeyWord.PRODUCTNAME).build().run(Node.node()));
    }

    @Test
    public void filesAreCopiedToAndFromTheNode() throws Exception {
        Path local = Files.createTempFile("scp", ".txt");
        Files.write(local, "over scp".getBytes(StandardCharsets.UTF_8));
        Scp to = new Scp.ScpBuilder().localSource(local).remoteTarget(Node.user(), Node.node(), Paths.get(dir, "to.txt")).build();
        // The remote target is written as user@[host]:path; scp accepts the brackets, which also
        // keep IPv6 addresses intact.
        assertEquals("scp " + local + " " + Node.user() + "@[" + Node.node() + "]:" + dir + "/to.txt", to.constructCommand());
        to.run();
        assertEquals("over scp", FileSystemCommands.getRemoteFileContents(Node.node(), Paths.get(dir, "to.txt")));
        Path back = Files.createTempDirectory("scp-back");
        // recursive copies the whole scratch directory from the second node into copy, so to.txt
        // lands at copy/to.txt.
        new Scp.ScpBuilder().recursive().remoteSource(Node.secondNode(), Paths.get(dir)).localTarget(back.resolve("copy")).build().run();
        assertEquals("over scp", new String(Files.readAllBytes(back.resolve("copy/to.txt")), StandardCharsets.UTF_8));
    }

    @Test
    public void cifsSharesAreMountedAndUnmounted() throws Exception {
        File share = new File(System.getenv("NODE_DIR"), "cifs/server/share");
        share.mkdirs();
        // The share's file is seeded in a directory under NODE_DIR before mounting.
        Files.write(new File(share, "shared.txt").toPath(), "on the share".getBytes(StandardCharsets.UTF_8));
        File mountPoint = Files.createTempDirectory("cifs").toFile();

        MountCifs mount = new MountCifs.Builder("//server/share", mountPoint.getPath()).credentials("tester", "secret").build();
        // Credentials go in -o as username and password, and the expected string keeps two spaces
        // before -o.
        assertEquals("mount.cifs //server/share " + mountPoint + "  -o username=tester,password=secret", mount.constructCmd());
        mount.run();
        assertEquals("on the share", new String(Files.readAllBytes(new File(mountPoint, "shared.txt").toPath()), StandardCharsets.UTF_8));
        new Umount.Builder(mountPoint.getPath()).build().run(true);
        // After unmounting, the mount point must be empty again.
        assertEquals(0, mountPoint.list().length);
        // A second umount with false returns empty output rather than failing on the
        // already-unmounted path.
        assertEquals("", new Umount.Builder(mountPoint.getPath()).build().run(false));
        try {
            new MountCifs.Builder("//server/missing", mountPoint.getPath()).build().run();
            fail("a missing share fails");
        } catch (RuntimeException expected) {
        }
    }
}
