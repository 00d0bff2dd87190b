package com.quanoren.auto.commons.cmd;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.quanoren.auto.commons.os.commands.DateCmd;
import com.quanoren.auto.commons.util.SizeUtils;
import com.quanoren.auto.commons.util.logging.HDSLog;

import java.io.IOException;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Some generic OS commands
 */
public class OsCommands extends AbstractCommands {
    /**
     * Name of the remote binary used by both kill methods; the signal is passed to it by number
     * with -s.
     */
    public static final String KILL = "kill";
    /**
     * Field order is month, day, hour, minute, four-digit year, then seconds after the dot.
     */
    public static final String TIME_SET_FORMAT = "MMddHHmmyyyy.ss";

    /**
     * Each constant carries the numeric signal that kill receives.
     */
    public enum Signal {
        SIGKILL(9),
        SIGSEGV(11);

        public int id;

        Signal(int id) {
            this.id = id;
        }

        public int id() {
            return this.id;
        }

        /**
         * A new array is built on every call, so a caller may change it without touching other
         * callers.
         */
        public static Signal[] terminationSignals() {
            return new Signal[]{SIGKILL, SIGSEGV};
        }
    }

    /**
     * Gets the boot time of the specified ipaddr from /proc/uptime
     * @param ipaddr
     * @param unit TimeUnit to convert boot time to
     * @return Boot time in specified unit as string
     *
     */
    public static String getBootTime(String ipaddr, TimeUnit unit) throws IOException, ParseException {
        // The remote date prints the moment that lies uptime seconds before now, which is the boot
        // time, in date's default text form.
        String out = runRemoteCommand(ipaddr, "date -d \"$(awk '{print $1}' /proc/uptime) seconds ago\"");
        // The pattern expects English day and month names, so the locale is fixed rather than
        // taken from the JVM default; output in any other shape throws ParseException.
        Date date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH).parse(out);
        long millis = date.getTime();
        // The epoch millis are converted with truncation, e.g. 1700000000999 ms in SECONDS gives
        // 1700000000.
        return Long.toString(unit.convert(millis, TimeUnit.MILLISECONDS));
    }

    /**
     * Gets the boot time of the specified ipaddr from /proc/uptime
     * @param ipaddr
     * @return Boot time in milliseconds as string
     *
     */
    public static String getBootTime(String ipaddr) throws IOException, InterruptedException, TimeoutException,
            ParseException {
            return getBootTime(ipaddr, TimeUnit.MILLISECONDS);
    }

    public static long getCurrentTimeInMillis(String ipaddr) throws IOException {
        return getCurrentTime(ipaddr, TimeUnit.MILLISECONDS);
    }

    public static long getCurrentTime(String ipaddr, TimeUnit unit) throws IOException {
        // The output must parse as a whole number of seconds since the epoch, or Long.parseLong
        // throws NumberFormatException.
        String dateStr = buildDateForCurrentTime().run(ipaddr);
        // The source is whole seconds, so finer units only gain zeros: 1700000000 s becomes
        // 1700000000000 ms.
        return unit.convert(Long.parseLong(dateStr), TimeUnit.SECONDS);
    }

    public static long getCurrentTimeInMillis() throws IOException, InterruptedException, TimeoutException {
        return getCurrentTime(TimeUnit.MILLISECONDS);
    }

    public static long getCurrentTimeInMillis(String user, String ipaddr) throws IOException {
        return getCurrentTime(user, ipaddr, TimeUnit.MILLISECONDS);
    }

    public static long getCurrentTime(TimeUnit unit) throws IOException, InterruptedException, TimeoutException {
        String dateStr = buildDateForCurrentTime().run();
        return unit.convert(Long.parseLong(dateStr), TimeUnit.SECONDS);
    }

    private static long getCurrentTime(String user, String ipaddr, TimeUnit unit) throws IOException {
        String dateStr = buildDateForCurrentTime().run(user, ipaddr);
        return unit.convert(Long.parseLong(dateStr), TimeUnit.SECONDS);
    }

    /**
     * Sets the local time to the time in (milliseconds) specified
     * @param time New time to set in millis
     */
    public static void setLocalTimeTo(long time) throws IOException, InterruptedException, TimeoutException {
        // SimpleDateFormat formats in the JVM default time zone and drops milliseconds, so
        // 12:00:05.900 is set as 12:00:05.
        Date date = new Date(time);
        String timeString = new SimpleDateFormat(TIME_SET_FORMAT).format(date);
        new DateCmd.DateBuilder().set(timeString).build().run();
    }

    private static DateCmd buildDateForCurrentTime() {
        return new DateCmd.DateBuilder()
                          .format(DateCmd.DateCmdFormat.SECONDS_SINCE.getRepresentation())
                          .build();
    }


    /** Wrapper class for encapsulating filesystem usage info */
    public static class FilesystemUsageInfo {
        private String name;
        private long total;
        private long used;
        private String mountPoint;

        private FilesystemUsageInfo(String name, long total, long used, String mountPoint) {
            this.name = name;
            this.total = total;
            this.used = used;
            this.mountPoint = mountPoint;
        }

        public String getName() { return name; }
        public long getTotal() { return total; }
        public long getUsed() { return used; }
        public String getMountPoint() { return mountPoint; }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("\nName: ").append(name);
            sb.append("\nTotal: ").append(total);
            sb.append("\nUsed: ").append(used);
            sb.append("\nMounted on: ").append(mountPoint);
            return sb.toString();
        }

        private static FilesystemUsageInfo create(String raw) {
            // Fields are split on single spaces, as awk joins them, and read in the order name,
            // total, used, mount point; fewer than four fields throws NoSuchElementException.
            Iterator<String> iter = Splitter.on(' ').split(raw).iterator();
            String name = iter.next().trim();
            // The size columns are treated as kilobyte counts and stored as bytes.
            long total = SizeUtils.bytesFromStringForUnit(iter.next(), SizeUtils.Unit.KILOBYTE);
            long used = SizeUtils.bytesFromStringForUnit(iter.next(), SizeUtils.Unit.KILOBYTE);
            String mountPoint = iter.next().trim();

            return new FilesystemUsageInfo(name, total, used, mountPoint);
        }
    }

    /**
     * Gets info from the df command wrapped in FilesystemInfo objects
     *
     * @param node ip of node to get info from
     * @return a map of name -> FilesystemInfo (name is cleaner than mountPoint)
     * @throws IOException
     */
    public static Map<String, FilesystemUsageInfo> getFilesystemInfo(String node) throws IOException {
        Map<String, FilesystemUsageInfo> result = new HashMap<>();

        // Columns 1, 2, 3 and 6 of df are filesystem, total blocks, used blocks and mount point.
        String out = runRemoteCommand(node, "df | awk '{print $1,$2,$3,$6}'");
        // If the output has no newline, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        out = out.substring(out.indexOf("\n")).trim(); // Skip the header line

        for (String line: Splitter.on('\n').split(out)) {
            FilesystemUsageInfo next = FilesystemUsageInfo.create(line.trim());
            // Entries are keyed by name, so a filesystem listed twice keeps only its last line.
            result.put(next.getName(), next);
        }

        HDSLog.getActiveLogger().info("FS info: %s", result.toString());

        return result;
    }

    /** Wrapper class for encapsulating memory usage info */
    public static class MemoryUsageInfo {
        private long total;
        private long used;

        private MemoryUsageInfo(long total, long used) {
            this.total = total;
            this.used = used;
        }

        public long getTotal() { return total; }
        public long getUsed() { return used; }

        private static MemoryUsageInfo create(String raw) {
            // A key absent from the input stays 0; with no MemFree line, used equals total.
            long total = 0, free = 0;
            for (String line: Splitter.on("\n").split(raw)) {
                // The limit of 2 keeps everything after the first colon; a line with no colon,
                // including an empty one, matches no case and is skipped.
                final String[] components = line.split(":", 2);
                switch (components[0].trim()) {
                    case "MemTotal":
                        total = SizeUtils.bytesFromString(components[1]);
                        break;
                    case "MemFree":
                        free = SizeUtils.bytesFromString(components[1]);
                        break;
                }
            }

            // Used counts all memory that is not free, e.g. MemTotal 16 GB with MemFree 4 GB gives
            // 12 GB.
            return new MemoryUsageInfo(total, total - free);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("\nTotal: ").append(total);
            sb.append("\nUsed: ").append(used);
            return sb.toString();
        }
    }

    public static MemoryUsageInfo getMemoryInfo(String node) throws IOException {
        final String out = FileSystemCommands.getRemoteFileContents(node, Paths.get("/proc/meminfo"));
        return MemoryUsageInfo.create(out);
    }

    /**
     * Reboots the node.
     * NOTE: this does not reset the nodes, it shuts it down.
     * @param node Node to shutdown (via ssh)
     */
    public static void rebootNode(String node) throws IOException {
        // The node drops the connection as it goes down, so the command is run without raising and
        // with a short timeout.
        interruptableCommand(node, "reboot");
    }

    /**
     * Resets the node.
     * This simulates a power button press.
     * @param node Node to reset
     */
    public static void resetNode(String node) throws IOException {
        // Writing 'b' to sysrq-trigger restarts the kernel at once, without syncing or unmounting
        // disks.
        interruptableCommand(node, "echo 'b' > /proc/sysrq-trigger");
    }

    private static void interruptableCommand(String node, String cmd) throws IOException {
        int timeout = 5; // seconds
        // raiseOnError is false, so a dropped connection or timeout is only logged.
        RunCommand.runRemoteCmd(node, cmd, false, timeout);
    }

    /**
     * Kills the process with specified pids on the specified node
     *
     * @param node   to kill process on
     * @param signal to kill process with
     * @param pids   of process to kill
     * @throws IOException
     */
    public static void kill(String node, Signal signal, String... pids) throws IOException {
        // Pids are joined with single spaces; with no pids, kill receives no target.
        runRemoteCommand(node, String.format("%s -s %s %s", KILL, signal.id(), Joiner.on(" ").join(pids)));
    }

    /**
     * Kills the process with specified pids on the specified node
     *
     * @param user   to kill process as
     * @param node   to kill process on
     * @param signal to kill process with
     * @param pids   of process to kill
     * @throws IOException
     */
    public static void kill(String user, String node, Signal signal, String... pids) throws IOException {
        // raiseOnError is false, so a failed kill, such as for a pid that no longer exists, is
        // only logged.
        RunCommand.runRemoteCmdAsUser(user,
                                      node,
                                      String.format("%s -s %s %s", KILL, signal.id(), Joiner.on(" ").join(pids)),
                                      false,
                                      TIMEOUT);
    }
}
