/*
 * Parses the Key=Value text of systemctl show into a Properties table and maps the state fields
 * onto enums. Each getter reads one key; a missing key makes the enum getters throw
 * NullPointerException, and a value outside the enum makes valueOf throw IllegalArgumentException.
 */
package com.quanoren.auto.commons.os.systemd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

public class SystemdUnitProperties {

    /**
     * The load states that systemd prints, with '-' written as '_'.
     */
    public enum LoadState {
        LOADED, ERROR, MASKED, NOT_FOUND, BAD_SETTING;
    }

    public enum ActiveState {
        ACTIVE, INACTIVE, FAILED, MAINTENANCE, ACTIVATING, DEACTIVATING, RELOADING;
    }

    public enum SubState {
        WAITING, PLUGGED, MOUNTED, DEAD, RUNNING, EXITED, FAILED, LISTENING, ELAPSED, MAINTENANCE;
    }

    /**
     * The unit file states that systemd prints, with '-' written as '_'.
     */
    public enum EnabledState {
        ENABLED, DISABLED, STATIC, ENABLED_RUNTIME, LINKED, LINKED_RUNTIME, ALIAS, MASKED, MASKED_RUNTIME, INDIRECT,
        GENERATED, TRANSIENT, BAD;
    }

    private final Properties properties = new Properties();

    public SystemdUnitProperties(String properties) throws IOException {
        // getBytes encodes with the platform charset, while Properties.load reads the stream as
        // ISO-8859-1.
        this.properties.load(new ByteArrayInputStream(properties.getBytes()));
    }

    public LoadState getLoadState() {
        // "not-found" becomes "NOT-FOUND" and then NOT_FOUND.
        return LoadState.valueOf(getProperty("LoadState").toUpperCase().replace('-', '_'));
    }

    public ActiveState getActiveState() {
        // Unlike the load and enabled getters, no '-' is replaced here or in getSubState.
        return ActiveState.valueOf(getProperty("ActiveState").toUpperCase());
    }

    public SubState getSubState() {
        return SubState.valueOf(getProperty("SubState").toUpperCase());
    }

    public EnabledState getEnabledState() {
        // UnitFileState is used for the enabled state, so values like "enabled" and "static" map
        // directly, and "enabled-runtime" maps to ENABLED_RUNTIME.
        return EnabledState.valueOf(getProperty("UnitFileState").toUpperCase().replace('-', '_'));
    }

    public String getId() {
        return getProperty("Id");
    }

    public String getProperty(String property){
        // Returns null when the key is absent.
        return properties.getProperty(property);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Keys come out in the set's order, not in the order systemctl printed them.
        for(String property : properties.stringPropertyNames()){
            sb.append(property).append(": ").append(properties.get(property)).append("\n");
        }
        return sb.toString();
    }
}
