/*
 * Describes a systemd unit as a short name plus a UnitType, giving the name.type form that
 * systemctl commands use, and offers shared target units and the set of units built from
 * AWUnitName. Instances come only from getInstance, which builds a new object on every call.
 */
package com.quanoren.auto.commons.os.systemd;

import com.quanoren.auto.commons.os.Resource;

import java.util.HashSet;
import java.util.Set;

public class SystemdUnit implements Resource {

    public enum UnitType {
        SERVICE, SOCKET, DEVICE, MOUNT, AUTOMOUNT, TARGET, SNAPSHOT;

        @Override
        public String toString() {
            // Lowercases so that SERVICE forms the "service" suffix of a full unit name.
            return super.toString().toLowerCase();
        }
    }

    public static final SystemdUnit MULTI_USER_TARGET = getInstance("multi-user", SystemdUnit.UnitType.TARGET);
    public static final SystemdUnit ANYWHERE_TARGET = getInstance("anywhere", SystemdUnit.UnitType.TARGET);
    public static final SystemdUnit HCP_TARGET = getInstance("hcp", SystemdUnit.UnitType.TARGET);

    public enum AWUnitName {
        AW_TOMCAT(SystemdUnit.UnitType.SERVICE),
        AW_POSTGRESQL(SystemdUnit.UnitType.SERVICE),
        AW_SERVICEJVM(SystemdUnit.UnitType.SERVICE),
        AW_SNMPD(SystemdUnit.UnitType.SERVICE),
        AW_PGQD(SystemdUnit.UnitType.SERVICE);

        private SystemdUnit.UnitType type;

        AWUnitName(SystemdUnit.UnitType type) {
            this.type = type;
        }

        public SystemdUnit.UnitType getType() {
            return type;
        }

        @Override
        public String toString() {
            // AW_TOMCAT becomes "aw-tomcat", which allForSingleNode uses as the unit name.
            String s = super.toString();
            s = s.replace('_', '-');
            return s.toLowerCase();
        }
    }

    private final String name;
    private final UnitType type;

    private SystemdUnit(String name, UnitType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        // For AW_TOMCAT this gives "aw-tomcat.service".
        return String.format("%s.%s", getName(), getType().toString().toLowerCase());
    }

    @Override
    public String toString() {
        return getFullName();
    }

    public UnitType getType() {
        return type;
    }

    public static SystemdUnit getInstance(String unitName, UnitType type) {
        // There is no caching, and equals is not overridden in this class, so two calls with the
        // same arguments give objects that compare unequal.
        return new SystemdUnit(unitName, type);
    }

    public static SystemdUnit[] allForSingleNode() {

        // Units are gathered from the AWUnitName enum
        SystemdUnit.AWUnitName[] awUnits = SystemdUnit.AWUnitName.values();
        // Since every element is a new object, the set keeps one unit per AWUnitName constant, and
        // the returned array follows hash order, not enum order.
        Set<SystemdUnit> systemdUnits = new HashSet<SystemdUnit>(awUnits.length);

        for (SystemdUnit.AWUnitName unit : awUnits) {
            systemdUnits.add(SystemdUnit.getInstance(unit.toString(), unit.getType()));
        }

        return systemdUnits.toArray(new SystemdUnit[systemdUnits.size()]);
    }

    @Override
    public String identifier() {
        // The identifier is the short name without the type suffix.
        return getName();
    }
}
