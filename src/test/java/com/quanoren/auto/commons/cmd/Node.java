package com.quanoren.auto.commons.cmd;

import static com.quanoren.auto.commons.TestSupport.setting;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The node host of the tests (stubs/node), found through the settings that stubs/run-tests.sh
 * exports: NODE_IPS (the nodes), NODE_FALLBACK_IP (the node sshj can't agree with), NODE_USER (a
 * non-root user) and NODE_DIR (where the stand-ins record what they were asked).
 */
public final class Node {

    private Node() {
    }

    public static List<String> nodes() {
        // Read on every call; a comma-separated list that must hold at least two addresses for
        // secondNode.
        return Arrays.asList(setting("NODE_IPS").split(","));
    }

    public static String node() {
        return nodes().get(0);
    }

    public static String secondNode() {
        return nodes().get(1);
    }

    public static String fallbackNode() {
        return setting("NODE_FALLBACK_IP");
    }

    public static String user() {
        return setting("NODE_USER");
    }

    /**
     * What the node's stand-ins recorded so far, one command a line.
     */
    public static List<String> records() throws IOException {
        // The file grows over the whole run, so tests can check what it contains but not what a
        // single test added.
        return Files.readAllLines(Paths.get(setting("NODE_DIR"), "records"), StandardCharsets.UTF_8);
    }
}
