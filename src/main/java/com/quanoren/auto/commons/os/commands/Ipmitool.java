package com.quanoren.auto.commons.os.commands;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.quanoren.auto.commons.cmd.AbstractCommands;
import com.quanoren.auto.commons.node.ipmi.FanSensor;
import com.quanoren.auto.commons.node.ipmi.PowerSupplySensor;
import com.quanoren.auto.commons.node.ipmi.PowerSupplyState;
import com.quanoren.auto.commons.node.ipmi.ProcessorSensor;
import com.quanoren.auto.commons.node.ipmi.ProcessorState;
import com.quanoren.auto.commons.node.ipmi.Sensor;
import com.quanoren.auto.commons.node.ipmi.TemperatureSensor;
import com.quanoren.auto.commons.node.ipmi.VoltageSensor;
import com.quanoren.auto.commons.util.Pair;
import com.quanoren.auto.commons.util.logging.HDSLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Use to create ipmitool commands. This class allows retrieval of IPMI sensor readings for a
 * specific component type.
 */
public class Ipmitool extends AbstractCommands {

    /**
     * The first placeholder takes "v" for verbose types, giving "-cv", and the second takes the
     * quoted sensor type.
     */
    private static final String IPMITOOL_CMD = "ipmitool -I open -c%s sdr type \"%s\"";
    private static final String VERBOSE_FLAG = "v";
    /**
     * An empty entity list means no filtering by entity major number.
     */
    private static final int[] DEFAULT_ENTITY = new int[0];
    private static final String[] DEFAULT_IGNORED_ENTITIES = new String[0];
    private static final Pattern PS_MATCH_PATTERN = Pattern.compile("PS(\\d+)");
    private static final Pattern PROCESSOR_MATCH_PATTERN = Pattern.compile("CPU(\\d+)");

    private final Type type;

    /**
     * Each enum defines the behaviour required to parse each row in the output of an ipmitool
     * command.
     */
    public static enum Type {
        /**
         * Parses sensor data for the temperatures of CPUs, power supplies, and system
         */
        TEMPERATURE("Temperature", DEFAULT_ENTITY, DEFAULT_IGNORED_ENTITIES, true) {
            protected Sensor createSensor(final String name, final Entity entity,
                    final String description, final String value, final String[] columns) {
                String newName = name;
                // Rows named just "Temp" are renamed from the description and the entity minor
                // number; for example Processor with entity 3.1 becomes "CPU1".
                if ("Temp".equals(name)) {
                    if ("Processor".equals(description)) {
                        newName = "CPU" + entity.getMinor();
                    } else if ("System Board".equals(description)) {
                        newName = "System Temp" + entity.getMinor();
                    } else if ("Power Supply".equals(description)) {
                        newName = "Power Supply" + entity.getMinor();
                    } else if ("Drive Backplane".equals(description)) {
                        newName = "Drive Temp" + entity.getMinor();
                    } else if (!Strings.isNullOrEmpty(description)) {
                        newName = description;
                    }
                }

                String newValue = value;
                if (!Strings.isNullOrEmpty(value)) {
                    // A negative reading has 100 added, so -60 becomes 40; fractions are kept.
                    final float reading = Float.valueOf(newValue);
                    if (reading < 0)
                    {
                        newValue = Float.toString(reading + 100);
                    }
                }
                final Pair<Float, Float> upper = getUpper(columns);
                // getUpper gives (critical, non-critical), and they are passed here in reverse
                // order, non-critical first.
                return new TemperatureSensor(newName, Float.valueOf(newValue), upper.getSecond(),
                        upper.getFirst());
            }
        },
        /**
         * Parses sensor data for the voltages of CPUs, power supplies, and system
         */
        VOLTAGE("Voltage", DEFAULT_ENTITY, DEFAULT_IGNORED_ENTITIES, true) {
            // Applies the same negative-reading rule as TEMPERATURE, to fractional readings too.
            protected Sensor createSensor(final String name, final Entity entity,
                    final String description, final String value, final String[] columns) {
                String newValue = value;
                if (!Strings.isNullOrEmpty(value)) {
                    final float reading = Float.valueOf(newValue);
                    if (reading < 0)
                    {
                        newValue = Float.toString(reading + 100);
                    }
                }
                final Pair<Float, Float> upper = getUpper(columns);
                final Pair<Float, Float> lower = getLower(columns);
                return new VoltageSensor(name, Float.valueOf(newValue), upper.getFirst(),
                        upper.getSecond(), lower.getFirst(), lower.getSecond());
            }
        },
        /**
         * Parses sensor data for the fans
         */
        FAN("Fan", DEFAULT_ENTITY, DEFAULT_IGNORED_ENTITIES, true) {
            protected Sensor createSensor(final String name, final Entity entity,
                    final String description, final String value, final String[] columns) {
                final Pair<Float, Float> lower = getLower(columns);
                // Takes the lower thresholds only, passed non-critical first, then critical.
                return new FanSensor(name, Float.valueOf(value), lower.getSecond(),
                        lower.getFirst());
            }
        },
        /**
         * Parses sensor data for the processors
         */
        PROCESSOR("Processor", new int[] { 3 }, new String[] { "3.6", "3.7" }, false) {
            // Only entity major 3 is kept, and entities 3.6 and 3.7 are skipped.
            protected Sensor createSensor(final String name, final Entity entity,
                    final String description, final String value, final String[] columns) {
                String newName = name;
                final Matcher matcher = PROCESSOR_MATCH_PATTERN.matcher(newName);
                // A name like "CPU2" supplies the number itself; otherwise the entity minor number
                // is used, and that needs an entity.
                int number = matcher.matches() ? Integer.valueOf(matcher.group(1)) : entity.getMinor();
                newName = "CPU" + number;
                return new ProcessorSensor(newName, ProcessorState.fromValue(value), description);
            }
        },
        /**
         * Parses sensor data for the power supplies
         */
        POWER_SUPPLY("Power Supply", new int[] { 10 }, DEFAULT_IGNORED_ENTITIES, false) {
            // Only entity major 10 is kept; a name like "PS1" becomes "Power Supply1".
            protected Sensor createSensor(final String name, final Entity entity,
                    final String description, final String value, final String[] columns) {
                String newName = name;
                final Matcher matcher = PS_MATCH_PATTERN.matcher(newName);
                int number = matcher.matches() ? Integer.valueOf(matcher.group(1)) : entity.getMinor();
                newName = "Power Supply" + number;
                return new PowerSupplySensor(newName, PowerSupplyState.fromValue(value),
                        description);
            }
        };

        private final String type;
        private final int[] entities;
        private final String[] ignoredEntities;
        private final boolean verbose;

        private Type(final String type, final int[] entities, final String[] ignoredEntities,
                final boolean verbose) {
            this.type = type;
            this.entities = entities;
            this.ignoredEntities = ignoredEntities;
            this.verbose = verbose;
        }

        private Type(final String type) {
            this(type, DEFAULT_ENTITY, DEFAULT_IGNORED_ENTITIES, false);
        }

        private String getType() {
            return type;
        }

        private boolean isVerbose() {
            return verbose;
        }

        private int[] getEntities() {
            return entities;
        }

        private String[] getIgnoredEntities() {
            return ignoredEntities;
        }

        /**
         * Determines what type of {@link Sensor} object should be created based on the configured
         * parameters and the output of the impitool command.
         * 
         * @param name
         *            the name of the sensor as defined by impitool
         * @param entity
         *            a instance of this class holding the entity values
         * @param description
         *            the description of the sensor as defined by ipmitool
         * @param value
         *            the value defined by ipmitool
         * @param columns
         *            contains each value in the output of the ipmitool command
         * @return a {@link Sensor} object of the relevant type
         */
        protected abstract Sensor createSensor(final String name, final Entity entity,
                final String description, final String value, final String[] columns);
    }

    /**
     * Parses an entity of the form "major.minor", for example "3.1"; input without a dot throws
     * ArrayIndexOutOfBoundsException.
     */
    private static class Entity {
        private final int major;
        private final int minor;

        private Entity(final String entity) {
            final String[] splitEntities = entity.split("\\.");
            this.major = Integer.valueOf(splitEntities[0]);
            this.minor = Integer.valueOf(splitEntities[1]);
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }
    }

    /**
     * Reads columns 11 and 12 and so needs at least 13 columns; empty cells give null.
     */
    private static Pair<Float, Float> getUpper(final String[] columns) {
        Float upperCritical = null;
        Float upperNonCritical = null;

        if (!Strings.isNullOrEmpty(columns[11])) {
            upperCritical = Float.valueOf(columns[11]);
        }

        if (!Strings.isNullOrEmpty(columns[12])) {
            upperNonCritical = Float.valueOf(columns[12]);
        }

        return new Pair<Float, Float>(upperCritical, upperNonCritical);
    }

    /**
     * Reads columns 14 and 15; empty cells give null.
     */
    private static Pair<Float, Float> getLower(final String[] columns) {
        Float lowerCritical = null;

        Float lowerNonCritical = null;

        if (!Strings.isNullOrEmpty(columns[14])) {
            lowerCritical = Float.valueOf(columns[14]);
        }

        if (!Strings.isNullOrEmpty(columns[15])) {
            lowerNonCritical = Float.valueOf(columns[15]);
        }

        return new Pair<Float, Float>(lowerCritical, lowerNonCritical);
    }

    /**
     * Executes the command and parses and builds the objects representing the sensor data.
     * 
     * @param nodeIP
     *            the IP of the node to execute the command on.
     * @return the result of executing this command.
     * @throws IOException
     *             if executing the command or reading the output causes an error.
     * @see IpmiResult
     * @see Sensor
     */
    public IpmiResult run(final String nodeIP) throws IOException {
        // Output lines are parsed one by one, and any line that does not fit the expected shape is
        // dropped.
        final String result = runRemoteCommand(nodeIP, buildCmd());
        return IpmiResult.create(type, result.split("\n"));
    }

    private String buildCmd() {
        return String.format(IPMITOOL_CMD, type.isVerbose() ? VERBOSE_FLAG : "", type.getType());
    }

    private Ipmitool(final Builder builder) {
        this.type = builder.type;
    }

    /**
     * Builds an {@link Ipmitool} command, which runs on the remote node using
     * {@link Ipmitool#run(String)}
     * 
     * <b>Example:</b>
     * 
     * <pre>
     * IpmiResult result = new Ipmitool.Builder(Type.TEMPERATURE).build().run(nodeIP);
     * 
     * for (Sensor sensor : result) {
     *     System.out.println(sensor);
     * }
     * 
     * for (Sensor sensor : result.getRows()) {
     *     System.out.println(sensor);
     * }
     * </pre>
     * 
     * @see IpmiResult
     */
    public static class Builder {
        private Type type;

        public Builder(final Type type) {
            this.type = type;
        }

        public Ipmitool build() {
            return new Ipmitool(this);
        }
    }

    /**
     * Mainly used to hold the collection of sensor data retrived from the ipmitool execution.
     * Each {@link Sensor} object represents a 'row' of data.
     */
    public static class IpmiResult implements Iterable<Sensor> {

        private static final String CPU_TEMP_INTERF = "CPU Temp Interf";
        private static final String FAN_REDUNDANCY = "Fan Redundancy";
        private final List<Sensor> rows;

        /**
         * Turns CSV rows into sensors, and the number of columns decides where the value, entity
         * and description are found.
         */
        private static IpmiResult create(final Type type, final String[] rows) {
            final List<Sensor> sensors = Lists.newArrayListWithExpectedSize(rows.length);
            for (final String row : rows) {
                String value = null;
                String entity = null;
                // Trailing empty fields are kept, so a row whose last cells are blank keeps its
                // column count.
                final String[] columns = row.split(",", -1);
                String description = null;

                // AW-7473/AW-9013: Ignore "CPU Temp Interf" and "Fan Redundancy" rows to match
                // pre-Cook behavior.
                if ((columns.length > 0)
                        && (columns[0].equals(CPU_TEMP_INTERF) || columns[0].equals(FAN_REDUNDANCY ))) {
                    HDSLog.getActiveLogger().info("AW-7473/AW-9013: Ignoring column %s to match pre-Cook behavior", columns[0]);
                    continue;
                }

                if (columns.length == 4) {
                    value = columns[1];
                } else if ((columns.length == 5) || (columns.length == 6)) {
                    value = columns[4];
                    entity = columns[3];
                } else if (columns.length == 7) {
                    value = columns[6];
                    entity = columns[3];
                } else if (columns.length == 18) {
                    value = columns[1];
                    entity = columns[4];
                    description = columns[5];
                } else {
                    continue;
                }

                Entity parsedEntity = null;
                if (!Strings.isNullOrEmpty(entity)) {
                    parsedEntity = new Entity(entity);
                }

                // A row with no value is skipped without any error.
                if (Strings.isNullOrEmpty(value)) {
                    // We need values to work
                } else if (Strings.isNullOrEmpty(entity)
                        || (type.getEntities().length == 0)
                        || (Ints.asList(type.getEntities()).contains(parsedEntity.getMajor()) && !Arrays
                                .asList(type.getIgnoredEntities()).contains(entity))) {
                    sensors.add(type.createSensor(columns[0], parsedEntity, description, value,
                            columns));
                }
            }
            return new IpmiResult(sensors);
        }

        private IpmiResult(final List<Sensor> rows) {
            this.rows = rows;
        }

        public List<Sensor> getRows() {
            return rows;
        }

        public Iterator<Sensor> iterator() {
            return rows.iterator();
        }
    }
}
