/*
 * Assembles a tcpdump command, or a windump command for a Windows client, from optional flags, a
 * direction/type/address filter and an interface, redirects its output to a fixed log file, and
 * runs it on remote nodes. TcpdumpBuilder records each option. The flag methods store option
 * letters, which buildArguments later prefixes with a dash, and options that are never set stay
 * null and are skipped. constructCmd picks the executable and buildArguments picks the log path
 * from the same isWindowsClient flag, so the two always switch together. run either sends the
 * command to each node in a list or runs it once as a given user.
 */
package com.quanoren.auto.commons.os.commands;

import com.quanoren.auto.commons.cmd.AbstractCommands;
import com.quanoren.auto.commons.cmd.RunCommand;

import java.io.IOException;
import java.util.List;

public class Tcpdump extends AbstractCommands {

    /**
     * Enumeration for tcpdump cmd host, net, port filters.
     */
    public enum Type {
        /**
         * Each opt is a tcpdump filter keyword that is placed before the address.
         */
        HOST("host"),
        NET("net"),
        PORT("port");

        private String opt;

        Type(String opt) {
            this.opt = opt;
        }
    }

    /**
     * Enumeration for tcpdump cmd directions.
     */
    public enum Direction {
        /**
         * Each opt is a direction qualifier that is placed before the type keyword.
         */
        SRC("src"),
        DST("dst");

        private String opt;

        Direction(String opt) {
            this.opt = opt;
        }
    }

    public static final String TCPDUMP_LOG = "/var/anywhere/logs/tcpdump.log";
    public static final String WINDUMP_LOG = "/cygdrive/c/automation/logs/windump.log";
    public static final String TCPDUMP = "tcpdump";
    private static final String TCPDUMP_CMD = "/usr/sbin/tcpdump";
    public static final String WINDUMP = "/cygdrive/c/Users/qa/Downloads/windump";
    /**
     * Preceded by a dash in buildArguments, so interface eth0 gives "-i eth0".
     */
    private static final String INTERFACE_ARGUMENT = "i ";

    private final Type type;
    private final Direction direction;

    private final String destinationIp;
    private final String tcpdumpInterface;
    /**
     * These four hold option letters without the dash, or null when the option was not requested.
     */
    private final String printEachPacketAscii;
    private final String notConvertAddresses;
    private final String timestampDefaultFormat;
    private final String moreVerbose;
    private final boolean isWindowsClient;

    /**
     * Builder class for Tcpdump command.
     */
    public static class TcpdumpBuilder {

        private Type type;
        private Direction direction;
        private String destinationIp;
        private String tcpdumpInterface;

        private String printEachPacketAscii;
        private String notConvertAddresses;
        private String timestampDefaultFormat;
        private String moreVerbose;
        private boolean isWindowsClient;

        /**
         * -A prints each packet in ASCII, -nn stops host and port name lookups, -tttt prints a
         * date with each timestamp, and -vvv gives the most verbose decoding.
         */
        public TcpdumpBuilder printEachPacketAscii() {
            this.printEachPacketAscii = "A";
            return this;
        }

        public TcpdumpBuilder notConvertAddresses() {
            this.notConvertAddresses = "nn";
            return this;
        }

        public TcpdumpBuilder printTimestampDefaultFormat() {
            this.timestampDefaultFormat = "tttt";
            return this;
        }

        public TcpdumpBuilder moreVerbose() {
            this.moreVerbose = "vvv";
            return this;
        }

        public TcpdumpBuilder type(Type type) {
            this.type = type;
            return this;
        }

        public TcpdumpBuilder direction(Direction direction) {
            this.direction = direction;
            return this;
        }

        public TcpdumpBuilder destinationIp(String destinationIp) {
            this.destinationIp = destinationIp;
            return this;
        }

        /**
         * Defaults to false, which means tcpdump and TCPDUMP_LOG are used.
         */
        public TcpdumpBuilder isWindowsClient(boolean isWindowsClient) {
            this.isWindowsClient = isWindowsClient;
            return this;
        }

        public TcpdumpBuilder tcpdumpInterface(String tcpdumpInterface) {
            this.tcpdumpInterface = tcpdumpInterface;
            return this;
        }

        public Tcpdump build() {
            return new Tcpdump(this);
        }

    }

    private Tcpdump(TcpdumpBuilder builder) {
        this.type = builder.type;
        this.direction = builder.direction;
        this.destinationIp = builder.destinationIp;
        this.tcpdumpInterface = builder.tcpdumpInterface;
        this.printEachPacketAscii = builder.printEachPacketAscii;
        this.notConvertAddresses = builder.notConvertAddresses;
        this.timestampDefaultFormat = builder.timestampDefaultFormat;
        this.moreVerbose = builder.moreVerbose;
        this.isWindowsClient = builder.isWindowsClient;
    }

    private String constructCmd() {
        // The executable is followed by one space and then every argument. With no options set
        // this gives "tcpdump > " followed by the log path.
        StringBuilder sb = new StringBuilder(isWindowsClient ? WINDUMP : TCPDUMP);
        sb.append(" ").append(buildArguments());
        return sb.toString();
    }

    private String buildArguments() {
        StringBuilder sb = new StringBuilder();
        if (this.printEachPacketAscii != null) {
            sb.append("-").append(printEachPacketAscii).append(" ");
        }
        if (this.notConvertAddresses != null) {
            sb.append("-").append(notConvertAddresses).append(" ");
        }
        if (this.timestampDefaultFormat != null) {
            sb.append("-").append(timestampDefaultFormat).append(" ");
        }
        if (this.moreVerbose != null) {
            sb.append("-").append(moreVerbose).append(" ");
        }
        if (this.direction != null) {
            sb.append(this.direction.opt).append(" ");
        }
        if (this.type != null) {
            sb.append(this.type.opt).append(" ");
        }
        if (this.destinationIp != null) {
            sb.append(this.destinationIp).append(" ");
        }
        if (this.tcpdumpInterface != null) {
            sb.append("-").append(INTERFACE_ARGUMENT).append(this.tcpdumpInterface).append(" ");
        }
        // The redirection is always added last, even when no other argument is set.
        sb.append("> ").append(isWindowsClient ? WINDUMP_LOG : TCPDUMP_LOG);
        return sb.toString();
    }

    /**
     * The same command goes to every node in order, with false passed to the runner and the output
     * ignored. An empty list runs nothing.
     */
    public void run(final List<String> nodes) throws IOException {
        for (final String node : nodes) {
            runRemoteCommand(node, constructCmd(), false);
        }
    }
    
    public void run(String user, String nodeIP) throws IOException {
        // Uses the literal timeout value 5 rather than the inherited TIMEOUT, and ignores the
        // output.
        RunCommand.runRemoteCmdAsUser(user, nodeIP, constructCmd(), false, 5);
    }

}
