/*
 * Reads product and OS versions from the test nodes and drives nodestatus.py through AWUtils and
 * Nodestatus, checking that a collect run fails when its output holds an exception.
 */
package com.quanoren.auto.commons.mgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;

import com.quanoren.auto.commons.cmd.Node;
import com.quanoren.auto.commons.cmd.RunCommand;
import com.quanoren.auto.commons.node.Nodestatus;

public class AWUtilsTest {

    @AfterClass
    public static void closeConnections() throws Exception {
        RunCommand.closeAllConnections();
    }

    @Test
    public void productAndOsVersionsAreReadFromTheNode() throws Exception {
        assertEquals("anywhere-7.2.1.42", AWUtils.getAWVersion(Node.node()));
        // The major.minor version is the first three dotted parts of 7.2.1.42.
        assertEquals("7.2.1", AWUtils.getMajorMinorVersion(Node.node()));
        assertEquals("6.5", AWUtils.getOsVersion(Node.node()));
        assertTrue(AWUtils.sameOsVersions(Node.nodes()));
    }

    @Test
    public void nodeStatusFailsWhenItsOutputHoldsAnException() throws Exception {
        // Removing the status file makes a collect run that comes before create fail.
        RunCommand.runRemoteCmd(Node.node(), "rm -f /var/anywhere/nodestatus", true, 30);
        try {
            new Nodestatus.NodestatusBuilder().collect().build().run(Node.node());
            fail("collecting before create fails");
        } catch (IOException e) {
            // The message names the full command and the exception text from its output.
            assertTrue(e.getMessage(), e.getMessage().startsWith(
                    "Command '/opt/anywhere/sil/bin/nodestatus.py collect' failed with: Exception: no node status"));
        }

        AWUtils.createCollectNodeStatus(Node.node());
        Nodestatus.createNodeStatus(Collections.singletonList(Node.secondNode()));
        Nodestatus.collectNodeStatus(Node.nodes());
        // Node.records() must hold both a create run and a collect run.
        assertTrue(Node.records().containsAll(java.util.Arrays.asList("nodestatus.py create", "nodestatus.py collect")));
    }
}
