/*
 * Runs systemctl on remote nodes: each public method picks an Operation, assembleCmd turns it and
 * a SystemdUnit into one command line such as "/usr/bin/systemctl restart pacemaker.service", and
 * RunCommand.runRemoteCmd runs it on the given node, or NetworkCommands.runCommandViaBackend runs
 * it from a source node toward a backend node. status and show wrap the returned text in
 * SystemdUnitStatus and SystemdUnitProperties, while isActive and the control methods hand back
 * the raw output. The class keeps no state, so calls need no order.
 */
package com.quanoren.auto.commons.os.systemd;

import com.quanoren.auto.commons.cmd.NetworkCommands;
import com.quanoren.auto.commons.cmd.RunCommand;
import com.quanoren.auto.commons.util.logging.HDSLog;

import java.io.IOException;

public class SystemCtl {
    public enum Operation {
        START, STOP, RELOAD, RESTART, STATUS, SHOW, ISOLATE, ENABLE, DISABLE, IS_ACTIVE, IS_ENABLED;

        @Override
        public String toString() {
            // Turns the constant into the systemctl verb: IS_ACTIVE gives "IS-ACTIVE" and then
            // "is-active", and START gives "start".
            String s = super.toString();
            s = s.replace('_', '-');
            return s.toLowerCase();
        }
    }

    private static final String SYSTEMCTL_COMMAND = "/usr/bin/systemctl";

    public static void start(String nodeIP, SystemdUnit unit) throws IOException {
        control(nodeIP, unit, Operation.START);
    }

    public static void startViaBackend(String sourceNode, String targetBENode, SystemdUnit unit) throws IOException {
        controlViaBackend(sourceNode,targetBENode,unit,Operation.START);
    }

    public static void stop(String nodeIP, SystemdUnit unit) throws IOException {
        control(nodeIP, unit, Operation.STOP);
    }

    public static void restart(String nodeIP, SystemdUnit unit) throws IOException {
        // Restart alone passes its own timeout of 630 instead of the 120 used by the other control
        // calls.
        control(nodeIP, unit, Operation.RESTART, 630);
    }

    public static void isolate(String nodeIP, SystemdUnit unit) throws IOException {
        control(nodeIP, unit, Operation.ISOLATE);
    }

    public static void isolateViaBackend(String sourceNode, String targetBENode, SystemdUnit unit) throws IOException {
        controlViaBackend(sourceNode,targetBENode,unit, Operation.ISOLATE);
    }


    public static SystemdUnitStatus status(String nodeIP, SystemdUnit unit) throws IOException {
        // The raw status text is parsed into cgroup processes; systemctl exits non-zero for a unit
        // that is not active, which is not an error here.
        SystemdUnitStatus status = new SystemdUnitStatus(unit,
                RunCommand.runRemoteCmd(nodeIP, assembleCmd(unit, Operation.STATUS), false, 120));
        HDSLog.getActiveLogger().finer("Status of %s: %s", unit, status.toString());
        return status;
    }

    public static String isActive(String nodeIP, SystemdUnit resource) throws IOException {
        // systemctl exits non-zero for a unit that is not active, which is an answer, not an error.
        return RunCommand.runRemoteCmd(nodeIP, assembleCmd(resource, Operation.IS_ACTIVE), false, 120);
    }

    public static SystemdUnitProperties show(String nodeIP, SystemdUnit unit) throws IOException {
        // The text printed by systemctl show is parsed as Key=Value lines by
        // SystemdUnitProperties.
        SystemdUnitProperties status = new SystemdUnitProperties(control(nodeIP, unit, Operation.SHOW));
        HDSLog.getActiveLogger().finer(status.toString());
        return status;
    }

    public static void enable(String node, SystemdUnit unit) throws IOException {
        control(node, unit, Operation.ENABLE);
    }

    public static void disable(String node, SystemdUnit unit) throws IOException {
        control(node, unit, Operation.DISABLE);
    }

    /**
     * Passes true for the flag that status and isActive set to false to let a non-zero exit
     * through, and uses a timeout of 120.
     */
    public static String control(String nodeIP, SystemdUnit unit, Operation op) throws IOException {
        return RunCommand.runRemoteCmd(nodeIP, assembleCmd(unit, op), true, 120);
    }

    public static String control (String nodeIP, SystemdUnit unit, Operation op, int timeout) throws IOException {
        return RunCommand.runRemoteCmd(nodeIP, assembleCmd(unit,op), true, timeout);
    }

    public static String controlViaBackend(String sourceNode, String targetBENode, SystemdUnit unit, Operation op) throws IOException {
        // Runs the command from sourceNode toward targetBENode, passes no timeout, and returns
        // that call's output.
        return NetworkCommands.runCommandViaBackend(sourceNode, targetBENode, assembleCmd(unit, op), true);
    }

    private static String assembleCmd(SystemdUnit unit, Operation op) {
        // Relies on Operation.toString for the lowercase verb and on getFullName for the name.type
        // form of the unit.
        return String.format("%s %s %s", SYSTEMCTL_COMMAND, op.toString(), unit.getFullName());
    }
}
