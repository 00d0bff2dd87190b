/*
 * Drives systemd units on the nodes through SystemCtl and checks what happens. It covers start,
 * stop, restart, enable, disable and isolate, plus the variants that act on one node through
 * another. It also checks status parsing of a unit's control-group processes and show parsing into
 * SystemdUnitProperties enums. Because units persist on the node between tests, stopUnits stops
 * pacemaker and the back-end sshd after every test, so each test starts with them inactive.
 * Connections are closed once after the class.
 */
package com.quanoren.auto.commons.os.systemd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;

import com.quanoren.auto.commons.cmd.NetworkCommands;
import com.quanoren.auto.commons.cmd.Node;
import com.quanoren.auto.commons.cmd.RunCommand;
import com.quanoren.auto.commons.os.pacemaker.Pacemaker;
import com.quanoren.auto.commons.os.systemd.SystemdUnitProperties.ActiveState;
import com.quanoren.auto.commons.os.systemd.SystemdUnitProperties.EnabledState;

public class SystemCtlTest {

    /**
     * A unit systemd does not know, used for the error, empty-status and not-found paths.
     */
    private static final SystemdUnit UNKNOWN = SystemdUnit.getInstance("no-such", SystemdUnit.UnitType.SERVICE);

    @After
    public void stopUnits() throws Exception {
        SystemCtl.stop(Node.node(), Pacemaker.SERVICE);
        SystemCtl.stop(Node.node(), NetworkCommands.SSHD_BE);
    }

    @AfterClass
    public static void closeConnections() throws Exception {
        RunCommand.closeAllConnections();
    }

    @Test
    public void unitsAreStartedStoppedRestartedAndEnabled() throws Exception {
        // isActive returns systemctl's raw output, trailing newline included.
        assertEquals("inactive\n", SystemCtl.isActive(Node.node(), Pacemaker.SERVICE));
        SystemCtl.start(Node.node(), Pacemaker.SERVICE);
        assertEquals("active\n", SystemCtl.isActive(Node.node(), Pacemaker.SERVICE));
        String before = SystemCtl.show(Node.node(), Pacemaker.SERVICE).getProperty("MainPID");
        SystemCtl.restart(Node.node(), Pacemaker.SERVICE);
        // A restart must replace the main process, so the MainPID reported by show has to change.
        assertFalse(before.equals(SystemCtl.show(Node.node(), Pacemaker.SERVICE).getProperty("MainPID")));
        SystemCtl.stop(Node.node(), Pacemaker.SERVICE);
        assertEquals("inactive\n", SystemCtl.isActive(Node.node(), Pacemaker.SERVICE));

        SystemCtl.disable(Node.node(), Pacemaker.SERVICE);
        assertEquals(EnabledState.DISABLED, SystemCtl.show(Node.node(), Pacemaker.SERVICE).getEnabledState());
        SystemCtl.enable(Node.node(), Pacemaker.SERVICE);
        assertEquals(EnabledState.ENABLED, SystemCtl.show(Node.node(), Pacemaker.SERVICE).getEnabledState());

        SystemCtl.isolate(Node.node(), SystemdUnit.ANYWHERE_TARGET);
        assertEquals("active\n", SystemCtl.isActive(Node.node(), SystemdUnit.ANYWHERE_TARGET));
        // isolateViaBackend switches the node to multi-user through the second node, which must
        // deactivate the target isolated just before.
        SystemCtl.isolateViaBackend(Node.node(), Node.secondNode(), SystemdUnit.MULTI_USER_TARGET);
        assertEquals("inactive\n", SystemCtl.isActive(Node.node(), SystemdUnit.ANYWHERE_TARGET));
        assertEquals("active\n", SystemCtl.isActive(Node.node(), SystemdUnit.MULTI_USER_TARGET));
        SystemCtl.startViaBackend(Node.node(), Node.secondNode(), Pacemaker.SERVICE);
        assertEquals("active\n", SystemCtl.isActive(Node.secondNode(), Pacemaker.SERVICE));
        // Only string building is checked here: the operation's string form and getFullName must
        // make this command, and nothing is run.
        assertEquals("/usr/bin/systemctl is-enabled pacemaker.service",
                "/usr/bin/systemctl " + SystemCtl.Operation.IS_ENABLED + " " + Pacemaker.SERVICE.getFullName());
        try {
            SystemCtl.start(Node.node(), UNKNOWN);
            fail("an unknown unit can't start");
        } catch (RuntimeException e) {
            // The exception message is systemctl's error text, passed on verbatim.
            assertEquals("Failed to start no-such.service: Unit no-such.service not found.\n", e.getMessage());
        }
    }

    @Test
    public void statusListsTheCGroupAndComparesReadings() throws Exception {
        SystemdUnitStatus stopped = SystemCtl.status(Node.node(), Pacemaker.SERVICE);
        assertTrue(stopped.cgroupPids().isEmpty());
        // An unknown unit gives an empty cgroup list and inactive, not an exception.
        assertTrue(SystemCtl.status(Node.node(), UNKNOWN).cgroupPids().isEmpty());
        assertEquals("inactive\n", SystemCtl.isActive(Node.node(), UNKNOWN));

        SystemCtl.start(Node.node(), Pacemaker.SERVICE);
        SystemdUnitStatus running = SystemCtl.status(Node.node(), Pacemaker.SERVICE);
        List<String> pids = running.cgroupPids();
        assertEquals(3, pids.size());
        // The first cgroup entry is the unit's main PID.
        assertEquals(SystemCtl.show(Node.node(), Pacemaker.SERVICE).getProperty("MainPID"), pids.get(0));
        assertEquals(Pacemaker.SERVICE, running.unit());
        // toString lists each process as its PID, a colon and its command line.
        assertTrue(running.toString().contains(pids.get(0) + ": /usr/sbin/" + Pacemaker.COMMAND));

        SystemCtl.restart(Node.node(), Pacemaker.SERVICE);
        SystemdUnitStatus restarted = SystemCtl.status(Node.node(), Pacemaker.SERVICE);
        assertFalse(pids.equals(restarted.cgroupPids()));
        // The PIDs differ after a restart, yet compareCGroups still reports a match, so its result
        // does not depend on PIDs.
        assertTrue(running.compareCGroups(restarted));
        RunCommand.runRemoteCmd(Node.node(), "kill " + restarted.cgroupPids().get(2), true, 30);
        SystemdUnitStatus lessOne = SystemCtl.status(Node.node(), Pacemaker.SERVICE);
        // After the third process is killed, the cgroup shrinks asynchronously; the loop polls up
        // to 20 times at 100 ms, about 2 s, until the count leaves 3.
        for (int i = 0; i < 20 && lessOne.cgroupPids().size() == 3; i++) {
            Thread.sleep(100);
            lessOne = SystemCtl.status(Node.node(), Pacemaker.SERVICE);
        }
        assertEquals(2, lessOne.cgroupPids().size());
        // With one process gone the comparison fails, but naming the two command paths as extra
        // arguments makes it pass.
        assertFalse(running.compareCGroups(lessOne));
        assertTrue(running.compareCGroups(lessOne, "/usr/libexec/pacemaker/pacemaker-based",
                "/usr/libexec/pacemaker/pacemaker-controld"));
        // Comparing the smaller status against the larger passes, so the check is not symmetric.
        assertTrue(lessOne.compareCGroups(running));
    }

    @Test
    public void propertiesAreReadFromShow() throws Exception {
        SystemCtl.start(Node.node(), NetworkCommands.SSHD_BE);
        SystemdUnitProperties properties = SystemCtl.show(Node.node(), NetworkCommands.SSHD_BE);
        assertEquals("sshd_be.service", properties.getId());
        assertEquals(SystemdUnitProperties.LoadState.LOADED, properties.getLoadState());
        assertEquals(ActiveState.ACTIVE, properties.getActiveState());
        assertEquals(SystemdUnitProperties.SubState.RUNNING, properties.getSubState());
        // The constructor parses KEY=value lines, and ActiveState can be read even when most
        // properties are absent.
        assertEquals(ActiveState.INACTIVE, new SystemdUnitProperties("ActiveState=inactive\nSubState=dead").getActiveState());
        assertEquals(ActiveState.ACTIVATING, new SystemdUnitProperties("ActiveState=activating").getActiveState());
        assertEquals(SystemdUnitProperties.LoadState.NOT_FOUND, SystemCtl.show(Node.node(), UNKNOWN).getLoadState());
        for (String state : Arrays.asList("enabled-runtime", "masked", "static", "indirect", "linked-runtime")) {
            // Each UnitFileState text maps to an EnabledState whose name, lower-cased with
            // underscores turned into hyphens, gives back the original text.
            assertEquals(state, new SystemdUnitProperties("UnitFileState=" + state).getEnabledState().name().toLowerCase().replace('_', '-'));
        }
        try {
            // Text that matches no EnabledState throws IllegalArgumentException when the state is
            // read.
            new SystemdUnitProperties("UnitFileState=unheard-of").getEnabledState();
            fail("a state systemd does not print");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void backEndSshdIsShutDownAndStartedUp() throws Exception {
        NetworkCommands.startupBESshd(Node.node());
        assertEquals("active\n", SystemCtl.isActive(Node.node(), NetworkCommands.SSHD_BE));
        NetworkCommands.shutdownBESshd(Node.node());
        assertEquals("inactive\n", SystemCtl.isActive(Node.node(), NetworkCommands.SSHD_BE));
        assertEquals("pacemaker.service", Pacemaker.SERVICE.toString());
        assertEquals(Pacemaker.PROCESS, Pacemaker.SERVICE.identifier());
        // allForSingleNode must list five units.
        assertEquals(5, SystemdUnit.allForSingleNode().length);
        assertEquals("aw-tomcat", SystemdUnit.AWUnitName.AW_TOMCAT.toString());
    }
}
