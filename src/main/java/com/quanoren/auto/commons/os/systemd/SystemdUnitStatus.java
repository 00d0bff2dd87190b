/*
 * Parses the text of systemctl status for a unit into the processes of its cgroup, each a pid and
 * an absolute path, and compares those processes with another status. The constructor keeps every
 * line that has a pid followed by a path, in line order; compareCGroups then checks each kept
 * process against the other status by path, so a process that came back with a new pid still
 * counts as present.
 */
package com.quanoren.auto.commons.os.systemd;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.quanoren.auto.commons.util.helpers.CollectionUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

public class SystemdUnitStatus {

    public static class CGroupProcess {
        private final String process;
        private final String pid;

        private CGroupProcess(String process, String pid) {
            this.process = process;
            this.pid = pid;
        }

        public String pid() {
            return pid;
        }

        public String process() {
            return process;
        }

        @Override
        public boolean equals(Object other) {
            // Equality looks only at the process path, never the pid, which is what lets
            // compareCGroups ignore a changed pid.
            boolean equal = other instanceof CGroupProcess;
            if (equal) {
                CGroupProcess o = (CGroupProcess) other;
                equal = process.equals(o.process);
            }
            return equal;
        }

        @Override
        public String toString() {
            return pid + ": " + process;
        }
    }


    /**
     * Matches a pid followed by an absolute path, e.g. "  1234 /usr/bin/foo-d.x" gives pid "1234"
     * and process "/usr/bin/foo-d.x".
     */
    private static final Pattern CGROUP_PID_PATTERN = Pattern.compile("\\s*(\\d+)\\s+(\\/\\S+)");
    private final List<CGroupProcess> groupProcesses = new LinkedList<CGroupProcess>();
    private final SystemdUnit unit;

    public SystemdUnitStatus(SystemdUnit unit, String raw) {
        String[] lines = raw.split("\n");
        for (String line : lines) {
            Matcher matcher = CGROUP_PID_PATTERN.matcher(line);
            // find searches anywhere in the line, so a prefix before the pid, as in a tree
            // drawing, does not stop the match; only the first pid and path of a line are taken.
            if (matcher.find()) {
                groupProcesses.add(new CGroupProcess(matcher.group(2), matcher.group(1)));
            }
        }
        this.unit = unit;
    }

    @Override
    public String toString() {
        return "Processes: " + CollectionUtils.pretty(groupProcesses);
    }

    public List<String> cgroupPids() {
        // Lists.transform gives a view that maps on each read, so the pids follow the order of the
        // kept lines.
        return Lists.transform(groupProcesses, new Function<CGroupProcess, String>() {
            @Override
            @Nullable
            public String apply(@Nullable CGroupProcess input) {
                return input.pid();
            }
        });
    }

    public SystemdUnit unit() {
        return unit;
    }

    /**
     * @param serviceStatus a new status
     * @param ignoreProcesses process names that are skipped in the comparison
     * @return true if every process of this cgroup, other than the ignored
     *         ones, is also present in the passed status
     */
    public boolean compareCGroups(SystemdUnitStatus serviceStatus, String... ignoreProcesses) {
        boolean equal = true;
        Iterator<SystemdUnitStatus.CGroupProcess> iter = groupProcesses.iterator();
        List<String> ignoreList = Arrays.asList(ignoreProcesses);
        while (equal && iter.hasNext()) {
            SystemdUnitStatus.CGroupProcess process = iter.next();
            // The check runs one way: processes found only in serviceStatus do not make it false,
            // and an empty list here gives true. Ignore names must match the full captured path,
            // such as "/usr/bin/foo".
            if (!ignoreList.contains(process.process()) && !serviceStatus.groupProcesses.contains(process)) {
                equal = false;
            }
        }
        return equal;
    }
}
