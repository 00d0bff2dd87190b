/*
 * Builds a pgrep command for one pattern and runs it on a remote node through the inherited runner
 * with the shared TIMEOUT. It returns the output and passes on the caller's raiseOnError choice.
 */
package com.quanoren.auto.commons.os.commands;

import com.quanoren.auto.commons.cmd.AbstractCommands;

import java.io.IOException;

public class Pgrep extends AbstractCommands {
    private final static String cmd = "pgrep";
    private String pattern;

    public Pgrep(PgrepBuilder pgrepBuilder) {
        this.pattern = pgrepBuilder.pattern;
    }

    /**
     * Example: pattern sshd gives "pgrep sshd". The pattern is appended exactly as given, with no
     * quoting.
     */
    public String constructCmd() {
        StringBuilder sb = new StringBuilder(cmd);
        sb.append(" ").append(pattern);
        return sb.toString();
    }

    public String run(String nodeIP, Boolean raiseOnError) throws IOException {
        return super.runRemoteCommand(nodeIP, constructCmd(), raiseOnError, TIMEOUT);

    }

    public static class PgrepBuilder {
        private String pattern;

        public PgrepBuilder(String pattern) {

            this.pattern = pattern;
        }

        public Pgrep build() {
            return new Pgrep(this);
        }
    }
}
