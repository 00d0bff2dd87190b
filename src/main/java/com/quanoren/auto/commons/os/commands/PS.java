/*
 * Builds a ps command, optionally limited to processes with a given command name (-C) and given an
 * output format (-o), and runs it on a remote node, returning the output one line per element. The
 * Builder sets both parts, and the private constructor means instances come only from build. The
 * two run variants differ only in how they send the command: one uses the inherited remote runner,
 * the other runs it as a named user with TIMEOUT.
 */
package com.quanoren.auto.commons.os.commands;

import com.quanoren.auto.commons.cmd.AbstractCommands;
import com.quanoren.auto.commons.cmd.RunCommand;

import java.io.IOException;

public class PS extends AbstractCommands {

    /**
     * Passing this as the format prints only PIDs, with no header line, because the trailing "="
     * gives the column an empty header.
     */
    public static final String PID_FORMAT = "pid=";

    private final String cmdline;
    private final String format;

    private static final String COMMAND = "ps";
    private static final String CMDLIST_SWITCH = "-C";
    private static final String FORMAT_SWITCH = "-o";

    public static class Builder {
        private String cmdline = null;
        private String format = null;

        public Builder cmdline(String cmd) {
            this.cmdline = cmd;
            return this;
        }

        public Builder format(String format) {
            this.format = format;
            return this;
        }

        public PS build() {
            return new PS(this);
        }
    }

    /**
     * use builder to construct object.
     *
     * @param builder the builder object
     */
    private PS(Builder builder) {
        this.cmdline = builder.cmdline;
        this.format = builder.format;
    }

    public String[] run(String node) throws IOException {

        // Null or empty output becomes an empty array rather than one empty element. For
        // "123\n456\n" the split gives ["123","456"], because String.split drops trailing empty
        // strings.
        String  remoteCommandOutput = runRemoteCommand(node, buildCommand(), false);
        if (null != remoteCommandOutput && !remoteCommandOutput.isEmpty()) {
            return remoteCommandOutput.split("\n");
        } else {
            return new String[]{};
        }
    }

    public String[] run(String user, String node) throws IOException {
        String  remoteCommandOutput = RunCommand.runRemoteCmdAsUser(user,node, buildCommand(), false, TIMEOUT);

        if (null != remoteCommandOutput && !remoteCommandOutput.isEmpty()) {
            return remoteCommandOutput.split("\n");
        } else {
            return new String[]{};
        }
    }

    /**
     * Example: cmdline java and format pid= give "ps -C java -o pid=". With neither set the
     * command is plain "ps".
     */
    private String buildCommand() {
        StringBuilder sb = new StringBuilder();
        sb.append(COMMAND);
        if (cmdline != null) {
            sb.append(" ").append(CMDLIST_SWITCH).append(" ").append(cmdline);
        }
        if (format != null) {
            sb.append(" ").append(FORMAT_SWITCH).append(" ").append(format);
        }
        return sb.toString();
    }
}
