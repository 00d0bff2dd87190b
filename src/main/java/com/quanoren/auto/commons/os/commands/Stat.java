/*
 * Builds a stat command for one path, optionally with a -c format made of selected directives, and
 * runs it on a remote node. StatBuilder collects the path, the useFormat switch and the format
 * options in call order. The Stat holds the builder's own list object, so options added to that
 * builder after build also show up in the built Stat.
 */
package com.quanoren.auto.commons.os.commands;

import com.quanoren.auto.commons.cmd.AbstractCommands;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Stat extends AbstractCommands {

    /**
     * Each constant maps to a stat format directive: %a is the access rights in octal, %U the
     * owner name, %G the group name and %n the file name.
     */
    public enum FormatOptions {
        OCTAL_ACCESS("%a"),
        USERNAME("%U"),
        GROUP("%G"),
        FILENAME("%n");

        private String option;

        FormatOptions(String option){
            this.option = option;
        }

        public String getFormatString() {
            return option;
        }
    }

    private static final  String STAT = "stat";
    private static final  String FORMAT = " -c ";

    private String pathName;
    private boolean useFormat;

    private List<FormatOptions> formatOptions = new ArrayList<FormatOptions>();

    public Stat(StatBuilder builder) {
        this.pathName = builder.pathName;
        this.useFormat = builder.useFormat;
        this.formatOptions = builder.formatOptions;
    }

    /**
     * Example: useFormat with OCTAL_ACCESS and USERNAME on /etc/hosts gives stat -c "%a %U "
     * /etc/hosts. Each directive is followed by a space, so the fields come out space-separated
     * with a trailing space. There are two spaces before the path.
     */
    public String constructCmd() {
        StringBuilder sb = new StringBuilder(STAT);
        if (useFormat) {
            sb.append(FORMAT);
            if(formatOptions.size() > 0 ) {
                sb.append("\"");
                for (FormatOptions option : formatOptions) {
                    sb.append(option.getFormatString() + " ");
                }
                sb.append("\" ");
            }
        }
        sb.append(" " + pathName);
        return sb.toString();
    }

    public String run(String nodeIP, boolean raiseOnErr) throws IOException {
        return runRemoteCommand(nodeIP, constructCmd(), raiseOnErr);
    }

    public static class StatBuilder {
        private String pathName;
        private boolean useFormat = false;

        private List<FormatOptions> formatOptions = new ArrayList<FormatOptions>();

        public StatBuilder(String pathName) {
            this.pathName = pathName;
        }

        public StatBuilder useFormat() {
            this.useFormat = true;
            return this;
        }


        /**
         * Options are added in the order given. Duplicates are kept, and repeated calls add to the
         * same list.
         */
        public StatBuilder addFormatOptions(FormatOptions... formatOptions) {
            for (FormatOptions formatOption : formatOptions) {
                this.formatOptions.add(formatOption);
            }
            return this;
        }


        public Stat build() {
            return new Stat(this);
        }
    }
}
