/*
 * Constants naming the pacemakerd command, the pacemaker process, and the pacemaker.service
 * systemd unit built from that process name.
 */
package com.quanoren.auto.commons.os.pacemaker;

import com.quanoren.auto.commons.os.systemd.SystemdUnit;

public class Pacemaker {
    public static final String COMMAND = "pacemakerd";
    public static final String PROCESS = "pacemaker";
    public static final SystemdUnit SERVICE = SystemdUnit.getInstance(PROCESS, SystemdUnit.UnitType.SERVICE);
}
