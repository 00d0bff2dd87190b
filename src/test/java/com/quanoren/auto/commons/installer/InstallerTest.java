/*
 * Checks the installer helpers against a test node: OS install commands, the progress Reader fed
 * from local ports named by environment variables, and pip installs of automation packages.
 * Node.records() is read as a log of the commands the node ran, newest last, so each assertion
 * inspects its tail right after the call under test.
 */
package com.quanoren.auto.commons.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;

import com.quanoren.auto.commons.cmd.FileSystemCommands;
import com.quanoren.auto.commons.cmd.Node;
import com.quanoren.auto.commons.cmd.RunCommand;
import com.quanoren.auto.commons.infrastructure.pxebin.ArcInstall;

public class InstallerTest {

    @AfterClass
    public static void closeConnections() throws Exception {
        RunCommand.closeAllConnections();
    }

    private static int port(String name) {
        // Reads PROGRESS_<name>_PORT, for example PROGRESS_DONE_PORT; if the variable is unset,
        // parseInt throws NumberFormatException.
        return Integer.parseInt(System.getenv("PROGRESS_" + name + "_PORT"));
    }

    private static String lastRecord() throws Exception {
        List<String> records = Node.records();
        // Throws IndexOutOfBoundsException if nothing has been recorded yet.
        return records.get(records.size() - 1);
    }

    @Test
    public void osIsInstalledByPxeWithItsFlags() throws Exception {
        // The general install passes -r -e -t 600 for cluster lab and version 8.0.1.
        assertEquals("Installing 8.0.1 on cluster lab with reboot\nInstall complete\n", OSInstaller.generalOSInstall("lab", "8.0.1"));
        assertEquals("arc_install.py -r -e -t 600 lab 8.0.1", lastRecord());

        ArcInstall forced = new ArcInstall.ArcInstallBuilder("lab", "8.0.2").force().timeout(30).build();
        // force() adds -f, and with no reboot requested no -r appears; the command carries the
        // full script path, while the record keeps only the script name.
        assertEquals("/usr/bin/arc_install.py -f -t 30 lab 8.0.2", forced.constructCmd());
        forced.run();
        assertEquals("arc_install.py -f -t 30 lab 8.0.2", lastRecord());
    }

    @Test
    public void progressIsFollowedToTheEnd() throws Exception {
        // Each Reader reads the one stream served on the port for its scenario.
        Reader reader = new Reader(Node.node(), port("DONE"));
        reader.readArticles();

        assertTrue(reader.isComplete());
        assertFalse(reader.hasErrors());
        List<String> lines = reader.getArticleList();
        // Eight lines: a header first, then tab-indented progress lines for each node.
        assertEquals(8, lines.size());
        assertTrue(lines.get(0).endsWith(" Current status:"));
        assertEquals("\tnode node1: 33% Complete (1/3): " + NodeAction.PREP_DB, lines.get(1));
        assertEquals("\tnode node1: 66% Complete (2/3): " + NodeAction.INSTALL_NEW_OS, lines.get(3));
        assertEquals("\tnode node2: Rebooting after InstallNewOS", lines.get(4));
        assertEquals("\tnode node1:  100% Complete: " + NodeAction.FINALIZE_INSTALL, lines.get(6));
        assertEquals("\tnode node2: Waiting for others at FinalizeInstall", lines.get(7));
    }

    @Test
    public void progressThatEndsInErrorOrStopsShortFails() throws Exception {
        // An ERROR stream marks errors and leaves the reader incomplete without throwing.
        Reader failed = new Reader(Node.node(), port("ERROR"));
        failed.readArticles();
        assertTrue(failed.hasErrors());
        assertFalse(failed.isComplete());
        assertEquals("\tnode node1: FormatDrives failed", failed.getArticleList().get(3));

        Reader cut = new Reader(Node.node(), port("CUT"));
        // A stream that ends without DONE or ERROR is treated as a failure and throws.
        try {
            cut.readArticles();
            fail("a stream without DONE or ERROR fails");
        } catch (ReaderException e) {
            assertEquals("Neither success nor failure, assuming failure", e.getMessage());
        }
        cut.close();
    }

    @Test
    public void automationPackagesAreInstalledWithPip() throws Exception {
        // Sets up one directory the install should delete and one it must leave alone.
        RunCommand.runRemoteCmd(Node.node(), "mkdir -p /var/tmp/old-ga72-python-lib /var/tmp/keep-me", true, 30);

        Pip.installHCPAutomation("ga61");

        List<String> records = Node.records();
        String options = " --index-url=http://pypi/simple --download-cache /var/tmp --build /var/tmp";
        // Three installs run in the order product, lib, third-party, each with the same index and
        // cache options; the ga61 branch installs the ga72-named packages.
        assertEquals("pip install ga72-python-product" + options, records.get(records.size() - 3));
        assertEquals("pip install ga72-python-lib" + options, records.get(records.size() - 2));
        assertEquals("pip install ga72-python-third-party" + options, records.get(records.size() - 1));
        assertFalse(FileSystemCommands.remoteDirExists(Node.node(), java.nio.file.Paths.get("/var/tmp/old-ga72-python-lib")));
        assertTrue(FileSystemCommands.remoteDirExists(Node.node(), java.nio.file.Paths.get("/var/tmp/keep-me")));

        // ironman_stable also ends with the third-party package, and install adds the same options
        // for a single package.
        Pip.installHCPAutomation("ironman_stable");
        assertEquals("pip install ga72-python-third-party" + options, lastRecord());
        Pip.install("single");
        assertEquals("pip install single" + options, lastRecord());
        try {
            Pip.installHCPAutomation("ga99");
            fail("an unknown branch is refused");
        } catch (IllegalArgumentException e) {
            assertEquals("No HCP branch for ga99", e.getMessage());
        }
    }
}
