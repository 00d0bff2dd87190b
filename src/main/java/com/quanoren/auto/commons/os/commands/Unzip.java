/*
 * Builds an unzip command for one archive, optionally overwriting existing files and extracting
 * into a given directory. It runs the command either on a remote node or as a local system
 * command, and both paths pass true and the inherited TIMEOUT. The constructor is protected, so
 * callers outside the package or subclasses get instances through UnzipBuilder, which sets
 * overwrite and the directory through optional calls.
 */
package com.quanoren.auto.commons.os.commands;

import com.quanoren.auto.commons.cmd.AbstractCommands;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class Unzip extends AbstractCommands {

    private static final String CMD = "/usr/bin/unzip ";
    private static final String DIR = " -d ";
    private static final String OVERWRITE = " -o ";

    private String fileName;
    private String directory;
    private boolean overwrite;

    protected Unzip(UnzipBuilder builder) {
        this.fileName = builder.fileName;
        this.directory = builder.directory;
        this.overwrite = builder.overwrite;
    }

    /**
     * Example: overwrite on, file a.zip and directory /tmp/out give "/usr/bin/unzip  -o a.zip -d
     * /tmp/out". The two spaces come from CMD's trailing space and OVERWRITE's leading one. -o
     * goes before the archive and -d after it. With no options set the command is just
     * "/usr/bin/unzip a.zip".
     */
    public String buildCmd() {
        StringBuilder sb = new StringBuilder(CMD);
        if (overwrite) {
            sb.append(OVERWRITE);
        }
        sb.append(fileName);
        if (directory != null) {
            sb.append(DIR).append(directory);
        }
        return sb.toString();
    }

    /**
     * The output is ignored here.
     */
    public void runOnRemote(String nodeIP) throws IOException {
        runRemoteCommand(nodeIP, buildCmd(), true, TIMEOUT);
    }

    public void runOnSystem() throws InterruptedException, IOException, TimeoutException {
        runSystemCommand(buildCmd(), true, TIMEOUT);
    }

    public static class UnzipBuilder {
        private String fileName;
        private String directory;
        private boolean overwrite = false;

        public UnzipBuilder(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Specifies the directory to unzip to.
         * @param directory the directory to unzip to
         * @return builder with directory location
         */
        public UnzipBuilder extractTo(String directory) {
            this.directory = directory;
            return this;
        }

        /**
         * Set overwrite to true.
         * @return builder with overwrite set to true
         */
        public UnzipBuilder overwrite() {
            this.overwrite = true;
            return this;
        }

        public Unzip build() {
            return new Unzip(this);
        }
    }
}
