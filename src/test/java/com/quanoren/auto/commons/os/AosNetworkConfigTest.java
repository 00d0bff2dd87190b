/*
 * Checks that AosNetworkConfig reads a node's network settings, both through the Property
 * constants and through plain string keys. It also checks that an in-memory change shows up in a
 * file written out, and that reading the contents again brings back the node's own value. A second
 * test checks InstallUtils.backEndIpsMatch over a map from each node to its back-end address.
 * RunCommand connections are closed once, after the whole class has run.
 */
package com.quanoren.auto.commons.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;

import com.quanoren.auto.commons.cmd.Node;
import com.quanoren.auto.commons.cmd.RunCommand;
import com.quanoren.auto.commons.installer.InstallUtils;

public class AosNetworkConfigTest {

    @AfterClass
    public static void closeConnections() throws Exception {
        RunCommand.closeAllConnections();
    }

    @Test
    public void networkConfigIsReadFromTheNode() throws Exception {
        AosNetworkConfig config = new AosNetworkConfig(Node.node());

        assertEquals("127.0.0.1", config.getFrontEndIP());
        assertEquals("127.0.0.2", config.getBackEndIP());
        assertEquals("node1", config.getProperty(AosNetworkConfig.Property.HOSTNAME));
        assertEquals("9000", config.getProperty(AosNetworkConfig.Property.BACKENDMTU));
        // A key that is not in the configuration returns null rather than throwing.
        assertNull(config.getProperty("NO_SUCH_KEY"));

        config.setProperty("GATEWAY", "127.0.0.9");
        File copy = File.createTempFile("aos-network", ".cfg");
        // writePropertiesToFile dumps the current entries as KEY=value lines, so the set GATEWAY
        // value and the read FRONTENDIP value must both appear when the file is read back as
        // UTF-8.
        config.writePropertiesToFile(copy.getPath());
        String written = new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("GATEWAY=127.0.0.9") && written.contains("FRONTENDIP=127.0.0.1"));
        // getContents reads the node again, so the GATEWAY set above is replaced by the node's own
        // 127.0.0.1.
        config.getContents();
        assertEquals("127.0.0.1", config.getProperty(AosNetworkConfig.Property.GATEWAY));
    }

    @Test
    public void backEndAddressesAreCheckedOnEachNode() throws Exception {
        Map<String, String> nodes = new HashMap<>();
        nodes.put(Node.node(), "127.0.0.2");
        nodes.put(Node.secondNode(), "127.0.0.2");
        assertTrue(InstallUtils.backEndIpsMatch(nodes));
        nodes.put(Node.secondNode(), "127.0.0.7");
        assertFalse(InstallUtils.backEndIpsMatch(nodes));
    }
}
