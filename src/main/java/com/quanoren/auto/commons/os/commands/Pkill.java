/*
 * Builds a pkill command for a pattern and sends it to each node in a list through the inherited
 * remote runner, passing false and ignoring any output. The builder fixes the pattern at
 * construction, and the private constructor means instances come only from build.
 */
package com.quanoren.auto.commons.os.commands;

import com.quanoren.auto.commons.cmd.AbstractCommands;

import java.io.IOException;
import java.util.List;

public class Pkill extends AbstractCommands {

    public static final String PKILL = "pkill";

    private final String pattern;

    private Pkill(PkillBuilder pkillBuilder){
        this.pattern = pkillBuilder.pattern;
    }

    public static class PkillBuilder {
        private final String pattern;

        public PkillBuilder(String pattern){
            this.pattern = pattern;
        }

        public Pkill build(){
            return new Pkill(this);
        }
    }

    /**
     * A null pattern gives a bare "pkill" with no argument.
     */
    private String constructCmd() {
        StringBuilder sb = new StringBuilder(PKILL);
        if (pattern != null) {
            sb.append(" ").append(pattern);
        }
        return sb.toString();
    }

    public void run(final List<String> nodes) throws IOException{
        // The command string is rebuilt for each node but is the same every time. An empty list
        // runs nothing.
        for (final String node: nodes) {
            runRemoteCommand(node, constructCmd(), false);
        }
    }

}
