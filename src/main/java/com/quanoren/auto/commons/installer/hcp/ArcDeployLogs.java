package com.quanoren.auto.commons.installer.hcp;

import com.quanoren.auto.commons.cmd.FileSystemCommands;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class ArcDeployLogs {

    private static final Path AD_LOGS_PATH = Paths.get("/home/install/arc-deploy/logs");
    private static final Path NODE_DEPLOY_PATH = Paths.get("/var/tmp");

    /**
     * Copies complete ad logs from installnode and nodedeploy for each node in nodeList to
     * destination on local
     * 
     * @param installNode
     *            Node where logs can be found
     * @param nodelist
     *            All nodes in install
     * @param destination
     *            Destination to copy logs
     * @throws InterruptedException
     * @throws IOException
     * @throws TimeoutException
     */
    public static void collect(String installNode, List<String> nodelist, Path destination)
            throws InterruptedException, IOException, TimeoutException {

        // Install-node logs go straight into destination, while per-node copies go to
        // subdirectories named after each node.
        FileSystemCommands.copyRemotePath(installNode, AD_LOGS_PATH, destination);

        for (String node : nodelist) {
            Path targetPath = Paths.get(destination.toString(), node);
            // Each node's /var/tmp is copied in list order. The first failure stops the loop, so
            // later nodes are not collected.
            FileSystemCommands.copyRemotePath(node, NODE_DEPLOY_PATH, targetPath);
        }
    }

}
