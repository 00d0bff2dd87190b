package com.quanoren.auto.commons.mgmt;

import com.quanoren.auto.commons.cmd.AbstractCommands;
import com.quanoren.auto.commons.cmd.FileSystemCommands;
import com.quanoren.auto.commons.cmd.RunCommand;
import com.quanoren.auto.commons.node.Nodestatus;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;

public class AWUtils {

    public static final String VERSION_FILE = "/etc/os-version";
    
    public static String getAWVersion(String nodeIP) throws IOException {
        // Surrounding whitespace, such as a trailing newline, is trimmed so that version parsing
        // sees only the version text.
        return RunCommand.runRemoteCmd(nodeIP, "cat /opt/anywhere/build.version", true,
                AbstractCommands.TIMEOUT).trim();
    }

    public static String getMajorMinorVersion(String nodeIP) throws IOException {
        String[] components = getAWVersion(nodeIP).split("-");

        // version number is last element when split
        String versionNum = components[components.length - 1];
        return versionNum.substring(0, versionNum.lastIndexOf("."));
    }

    public static String getOsVersion(String nodeIP) throws IOException {
        String versionFileContents = FileSystemCommands.getRemoteFileContents(nodeIP, Paths.get(VERSION_FILE))
                .trim();

        // last part when split by spaces
        String[] versionComponents = versionFileContents.split(" ");
        // Takes the last space-separated token, so "Release 6.5" gives "6.5". Empty file contents
        // yield an empty string.
        return versionComponents[versionComponents.length - 1];
    }

    /**
     * Returns a boolean indicating whether the OS version is the same for all of the specified nodes.
     * 
     * @param nodeList
     *            List of nodes to check.
     * @return True if all nodes have the same OS version, false otherwise.
     * @throws IOException
     */
    public static boolean sameOsVersions(List<String> nodeList) throws IOException {

        // The first node's version becomes the reference. An empty node list returns true.
        String osVersion = null;

        for (String nodeIP : nodeList) {
            String version = getOsVersion(nodeIP);

            // Stops at the first mismatch, so the remaining nodes are not queried.
            if (osVersion != null && !version.equals(osVersion)) {
                return false;
            } else {
                osVersion = version;
            }
        }

        return true;
    }
    
    
    /**
     * Runs "nodestatus.py create; nodestatus.py collect;"
     * @param node The node to run the command on.
     * @throws IOException
     */
    public static void createCollectNodeStatus(String node) throws IOException {
    	// The create step must finish before collect starts; either step throws if its output
    	// contains "Exception".
    	new Nodestatus.NodestatusBuilder().create().build().run(node);
    	new Nodestatus.NodestatusBuilder().collect().build().run(node);
    }
}
