/*
 * Builds an scp command between a local or remote source and a local or remote destination,
 * optionally recursive, and runs it as a system command with a one-hour timeout. ScpBuilder sets
 * each end through a local or remote setter. A later setter for the same end replaces the earlier
 * one. build copies the result into an immutable Scp, whose run executes constructCommand's
 * string.
 */
package com.quanoren.auto.commons.os.commands;

import com.quanoren.auto.commons.cmd.AbstractCommands;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.TimeoutException;

public class Scp extends AbstractCommands {

    private static final String SCP = "scp";
    private static final String RECURSIVE = " -r";

    /**
     * Passed to runSystemCommand in place of the inherited TIMEOUT that the other commands here
     * use.
     */
    private static final int TIMEOUT_SECS = 3600; // 60 mins

    private final boolean recursive;
    private final String sourcePath;
    private final String destinationPath;

    public Scp(ScpBuilder builder) {
        this.recursive = builder.recursive;
        this.sourcePath = builder.sourcePath;
        this.destinationPath = builder.destinationPath;
    }

    public String constructCommand() {
        StringBuilder sb = new StringBuilder(SCP);
        if (recursive) {
            sb.append(RECURSIVE);
        }
        sb.append(" ").append(sourcePath);
        sb.append(" ").append(destinationPath);
        return sb.toString();
    }

    public void run() throws InterruptedException, IOException, TimeoutException {
        runSystemCommand(constructCommand(), true, TIMEOUT_SECS);
    }

    public static class ScpBuilder {
        private boolean recursive;
        private String sourcePath;
        private String destinationPath;

        public ScpBuilder() {
        }

        public ScpBuilder recursive() {
            recursive = true;
            return this;
        }

        public ScpBuilder localSource(Path path) {
            sourcePath = path.toString();
            return this;
        }

        /**
         * The brackets let scp parse a host that contains colons, such as an IPv6 address:
         * [fe80::1]:/tmp/f.
         */
        public ScpBuilder remoteSource(String nodeIP, Path path) {
            sourcePath = String.format("[%s]:%s", nodeIP, path.toString());
            return this;
        }

        public ScpBuilder remoteSource(String userName, String nodeIP, Path path) {
            sourcePath = String.format("%s@[%s]:%s", userName, nodeIP, path.toString());
            return this;
        }

        public ScpBuilder localTarget(Path path) {
            destinationPath = path.toString();
            return this;
        }

        public ScpBuilder remoteTarget(String nodeIP, Path path) {
            destinationPath = String.format("[%s]:%s", nodeIP, path.toString());
            return this;
        }

        /**
         * Mirrors the three-argument remoteSource but sets the destination instead.
         */
        public ScpBuilder remoteTarget(String userName, String nodeIP, Path path) {
            destinationPath = String.format("%s@[%s]:%s", userName, nodeIP, path.toString());
            return this;
        }


        public Scp build() {
            return new Scp(this);
        }
    }
}
