/*
 * Checks SystemLogging's searches and rotation against the one node returned by Node.node(), whose
 * files are set through FileSystemCommands. A catalina log holding two SEVERE entries and a
 * NIC-down message is written first, searched with and without an ignore list and for named error
 * patterns, and then rotated. @AfterClass closes every RunCommand connection once the class is
 * done.
 */
package com.quanoren.auto.commons.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;

import com.quanoren.auto.commons.cmd.FileSystemCommands;
import com.quanoren.auto.commons.cmd.Node;
import com.quanoren.auto.commons.cmd.RunCommand;

public class SystemLoggingTest {

    @AfterClass
    public static void closeConnections() throws Exception {
        RunCommand.closeAllConnections();
    }

    @Test
    public void logsAreRotatedAndSearchedForSeveresAndErrors() throws Exception {
        List<String> nodes = Collections.singletonList(Node.node());
        String catalina = "/var/anywhere/logs/catalina.log";
        // The first SEVERE entry continues on an indented line; the second one is the noise that
        // the ignore list removes.
        FileSystemCommands.setRemoteFileContents(Node.node(), Paths.get(catalina),
                "INFO started\n2026 SEVERE Catalina.start failed\n at one\n"
                + "2026 SEVERE known noise\n" + LogConstants.getNicDownMsg("eth1", "node1"));

        // With "known noise" ignored, only the Catalina.start entry remains, and its match carries
        // the continuation line " at one".
        Map<String, List<String>> severes = SystemLogging.getSeveresInCatalinaLogs(nodes, Collections.singletonList("known noise"));
        assertEquals(1, severes.size());
        assertEquals(1, severes.get(Node.node()).size());
        assertTrue(severes.get(Node.node()).get(0).startsWith("2026 SEVERE Catalina.start failed\n at one\n"));
        // With a null ignore list both entries come back in the first string: splitting on
        // "SEVERE" gives three parts, and three minus one is 2.
        assertEquals(2, SystemLogging.getSeveresInLogs(nodes, null, catalina).get(Node.node()).get(0).split("SEVERE").length - 1);

        Map<String, List<String>> errors = SystemLogging.findErrorsInLogs(nodes, catalina,
                Arrays.asList(LogConstants.NIC_DOWN_SHORT, LogConstants.CATALINA_START_SEVERE), null);
        assertTrue(errors.get(Node.node()).get(0).contains("Network interface eth1 on node1 is down"));
        // NODE_DOWN matches nothing, so the map is empty rather than holding an empty list for the
        // node.
        assertTrue(SystemLogging.findErrorsInLogs(nodes, catalina, Arrays.asList(LogConstants.NODE_DOWN), null).isEmpty());
        assertTrue(SystemLogging.getSeveresInServiceJvmLogs(nodes, null).isEmpty());
        // The terms are joined with ".*", so both must appear, in the given order.
        assertEquals("a.*b", SystemLogging.getAndMessageSearchString(Arrays.asList("a", "b")));

        // Rotation runs the wrapper script with "force" and empties the catalina log. The search
        // below still returns the Catalina.start entry after that.
        SystemLogging.rotateLogs(nodes, true);
        assertTrue(Node.records().contains("rotatelogs_wrapper.sh force"));
        assertEquals("", FileSystemCommands.getRemoteFileContents(Node.node(), Paths.get(catalina)));
        assertTrue(SystemLogging.getSeveresInCatalinaLogs(nodes, null).get(Node.node()).get(0).contains("Catalina.start"));
    }
}
