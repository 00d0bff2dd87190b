package com.quanoren.auto.commons.cmd;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * This class represents a tar command.
 *
 */
public class Tar extends AbstractCommands {

    /**
     * The constants cover tar's mode letters plus f, C, v and z; each mode letter is one character
     * so several can share a single dash group.
     */
    private static final String TAR = "tar";
    private static final String CREATE = "c";
    private static final String DIFF = "d";
    private static final String LIST = "t";
    private static final String EXTRACT = "x";
    private static final String CHANGEDIR = "C";
    private static final String FILE = "f";
    private static final String VERBOSE = "v";
    private static final String GZIP = "z";
    private static final String TAR_EXT = ".tar";
    private static final String TAR_GZ_EXT = ".tar.gz";

    private boolean create;
    private boolean diff;
    private boolean list;
    private boolean extract;
    private boolean verbose;
    private boolean gzip;
    private String changeDir;
    private String fileName;
    private int timeout;
    private List<String> files;

    /**
     * Copies the builder's settings. The file list is the builder's own list, not a copy, so files
     * added to the builder after build() also appear in this command.
     */
    public Tar(TarBuilder tBuilder) {
        this.create = tBuilder.create;
        this.diff = tBuilder.diff;
        this.list = tBuilder.list;
        this.extract = tBuilder.extract;
        this.verbose = tBuilder.verbose;
        this.gzip = tBuilder.gzip;
        this.changeDir = tBuilder.changeDir;
        this.fileName = tBuilder.fileName;
        this.timeout = tBuilder.timeout;
        this.files = tBuilder.files;
    }

    /**
     * This method constructs the command to be run as a String.
     *
     * @return a String version of the command that can be run on the shell
     */
    public String constructCommand () {
        // All mode letters go into one dash group in a fixed order, whatever order the builder
        // calls came in. Create, gzip, file name "a.tar.gz" and file "dir" give "tar -czf a.tar.gz
        // dir"; with no option set the result is just "tar -".
        StringBuilder builder = new StringBuilder(TAR).append(" -");
        if (this.create) {
            builder.append(CREATE);
        }
        if (this.diff) {
            builder.append(DIFF);
        }
        if (this.list) {
            builder.append(LIST);
        }
        if (this.extract) {
            builder.append(EXTRACT);
        }
        if (this.verbose) {
            builder.append(VERBOSE);
        }
        if (this.gzip) {
            builder.append(GZIP);
        }
        // f is appended last in the group because tar takes the next word as its archive name.
        if (this.fileName != null) {
            builder.append(FILE);
            builder.append(" ").append(this.fileName);
        }
        // -C starts its own group after the archive name, so it comes before the file names that
        // follow it.
        if (this.changeDir != null) {
            builder.append(" -").append(CHANGEDIR);
            builder.append(" ").append(this.changeDir);
        }
        // File names are appended in the order added, unquoted, with duplicates kept.
        if (this.files != null) {
            for (String file : this.files) {
                builder.append(" ").append(file);
            }
        }
        return builder.toString();
    }

    /**
     * Runs this command on a remote host via ssh. Returns the output as a string.
     * @param node - the remote host to run on
     * @return the output of the command
     * @throws IOException
     */
    public String runOnRemote(String node) throws IOException {
        String cmd = constructCommand();
        return runRemoteCommand(node, cmd, true /* raiseOnError */, this.timeout);
    }

    /**
     * Runs this command on a remote host as a user via ssh. Returns the output as a string.
     * @param user - the user to run as
     * @param node - the remote host to run on
     * @return the output of the command
     * @throws IOException
     */
    public String runOnRemoteAsUser(final String user, final String node) throws IOException {
        // Unlike runOnRemote and runLocally, raiseOnError is false here.
        return RunCommand.runRemoteCmdAsUser(user, node, constructCommand(),
                                    false /* raiseOnError */, this.timeout);
    }

    /**
     * Runs this command on the local host. Returns the output as a string.
     * @return the output of the command
     * @throws InterruptedException
     * @throws IOException
     * @throws TimeoutException
     */
    public String runLocally() throws InterruptedException, IOException, TimeoutException {
        String cmd = constructCommand();
        return runSystemCommand(cmd, true /* raiseOnError */, this.timeout);
    }

    /**
     * A class for making tar commands.
     *
     */
    public static class TarBuilder {
        private boolean create;
        private boolean diff;
        private boolean list;
        private boolean extract;
        private boolean verbose;
        private boolean gzip;
        private String changeDir;
        private String fileName;
        private int timeout = TIMEOUT;
        private List<String> files;

        /**
         * Options for tars of this type:  Creating.
         */
        public TarBuilder create() {
            this.create = true;
            return this;
        }

        /**
         * Options for tars of this type:  Find differences between archive and file system.
         */
        public TarBuilder diff() {
            this.diff = true;
            return this;
        }

        /**
         * Options for tars of this type:  List archive contents.
         */
        public TarBuilder list() {
            this.list = true;
            return this;
        }

        /**
         * Options for tars of this type:  Extracting files.
         */
        public TarBuilder extract() {
            this.extract = true;
            return this;
        }

        /**
         * Options for tars of this type:  Verbosely list files processed.
         */
        public TarBuilder verbose() {
            this.verbose = true;
            return this;
        }

        /**
         * Options for tars of this type:  Filter archive through gzip.
         */
        public TarBuilder gzip() {
            this.gzip = true;
            return this;
        }

        /**
         * Change to directory <DIR>.
         */
        public TarBuilder changeDir(String changeDir) {
            this.changeDir = changeDir;
            return this;
        }

        /**
         * Use archive file or device <ARCHIVE>.
         */
        public TarBuilder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * Set a value for the command timeout. Default is 60 seconds.
         */
        public TarBuilder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * None specified by default.  If there is more than one file, they have
         * to be specified one at a time using this method.
         * @param file the file to add
         */
        public TarBuilder addFile(String file) {
            // The list is created on the first file, so a builder with no files leaves it null and
            // the command names none.
            if (this.files == null) {
                this.files = Lists.newLinkedList();
            }
            this.files.add(file);
            return this;
        }

        /**
         * Builds the Tar command.
         * @return the instantiated Tar command.
         */
        public Tar build() {
            // Every Tar built from this builder shares its file list.
            return new Tar(this);
        }
    }
}
