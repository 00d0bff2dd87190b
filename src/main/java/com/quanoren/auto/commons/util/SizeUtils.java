package com.quanoren.auto.commons.util;

import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to convert sizes and units from one form to another.
 */
public class SizeUtils {
  /**
   * Each constant's byte multiplier is an int; GIGABYTE is 1073741824, which still fits in an int,
   * but a further 1024 step would overflow.
   */
  public enum Unit {
    BYTE(1, new String[] {}),
    KILOBYTE(1024, new String[] {"kb", "KB", "kB"}),
    MEGABYTE(1024 * 1024, new String[] {"mb", "MB", "mB"}),
    GIGABYTE(1024 * 1024 * 1024, new String[] {"gb", "GB", "gB"});

    private int numBytes;
    private String[] representations;

    Unit(final int numBytes, final String[] representations) {
      this.numBytes = numBytes;
      this.representations = representations;
    }

    public int getNumBytes() {
      return numBytes;
    }

    public String[] getRepresentations() {
      return representations;
    }

    /**
     * Multiplies in long arithmetic, so 3 gigabytes gives 3221225472 without int overflow.
     */
    public long numBytes(long numUnits) {
      return SizeUtils.numBytes(numUnits, this);
    }
  }

  /**
   * An entity to represent size and the unit of size.
   */
  public static class Size {
    private final Unit unit;
    private final double amount;

    /**
     * Constructor for creating a {@code Size} object from a unit and the amount of size in that
     * unit.
     * 
     * @param unit
     *            a {@link Unit} instance representing the unit of size
     * @param amount
     *            a double representing the amount of size
     */
    public Size(final Unit unit, final double amount) {
      this.unit = unit;
      this.amount = amount;
    }

    public Unit getUnit() {
      return unit;
    }

    public double getAmount() {
      return amount;
    }
  }

  /**
   * @param valueWithIdentifier
   * @return a new {@code Size} object
   */
  public static Size getSizeFromString(final String valueWithIdentifier) {
    // Default to BYTE
    final Unit unit = getUnitFromString(valueWithIdentifier, Unit.BYTE);
    // Reads the first token as a double, so the string must start with the number; "1.5 GB" gives
    // amount 1.5 and unit GIGABYTE.
    final double amount = getDoubleFromString(valueWithIdentifier);

    return new Size(unit, amount);
  }

  /**
   * Method to convert the string into an integer number of bytes.
   * 
   * @param valueWithIdentifier
   *            - Size of the file residing in a drive or volume, You specify the size as an integer
   *            and follow it with "B", "KB", "MB", or "GB", located anywhere in the string.
   * @return integer value of bytes.
   */
  public static long bytesFromString(final String valueWithIdentifier) {
    // A string with no kb/mb/gb marker is treated as a plain byte count.
    final Unit unit = getUnitFromString(valueWithIdentifier, Unit.BYTE);
    return bytesFromStringForUnit(valueWithIdentifier, unit);
  }

  public static long bytesFromStringForUnit(final String value, final Unit unit) {
    // Only the first whitespace-separated token is parsed; "2 GB" works, "2GB" or "1.5 GB" makes
    // the Scanner throw.
    final long lvalue = getValueFromString(value);
    return numBytes(lvalue, unit);
  }

  /**
   * Overflows silently for very large values, since the long product is not range-checked.
   */
  public static long numBytes(long value, Unit fromUnit) {
    return value * fromUnit.getNumBytes();
  }

  /**
   * @param value
   * @param defaultUnit
   *            the Unit to be returned if no representation from {@code Unit} is found in
   *            {@code value}
   * @return <code>Unit</code> present in the input value if any, otherwise
   *         <code>defaultUnit</code>
   */
  public static Unit getUnitFromString(final String value, final Unit defaultUnit) {
    // Units are tried in declaration order and each check is a substring match, so the first unit
    // whose marker appears anywhere wins; "kb then mb" yields KILOBYTE.
    for (Unit unit : SizeUtils.Unit.values()) {
      for (String representation : unit.getRepresentations()) {
        if (value.contains(representation)) {
          return unit;
        }
      }
    }

    return defaultUnit;
  }

  /**
   * @param valueWithIdentifier
   * @return long value from input
   */
  public static long getValueFromString(final String valueWithIdentifier) {
    try (Scanner scan = new Scanner(valueWithIdentifier);) {
      return scan.nextLong();
    }
  }

  /**
   * @param valueWithIdentifier
   * @return double value from input
   */
  public static double getDoubleFromString(final String valueWithIdentifier) {
    try (Scanner scan = new Scanner(valueWithIdentifier);) {
      return scan.nextDouble();
    }

  }

  public static long getGBAsBytes(int sizeGB) {
    return SizeUtils.Unit.GIGABYTE.numBytes(sizeGB);
  }

  /**
   * Returns value and unit as a pair using provided regex format. The value is the first capture
   * group of the first match, the unit is looked up in the whole match ({@link Unit#BYTE} if none
   * is found).
   * 
   * @param pattern
   *            regular expression to extract out value and unit from input string
   * @param text
   *            input string to be parsed
   * @return a <code>Pair</code> instance representing value and unit for matching patterns, null
   *         if no match found
   */
  public static Pair<String, Unit> findSizeAndUnitUsingPattern(final String pattern,
      final String text) {

    final Pattern totalPattern = Pattern.compile(pattern);
    final Matcher match = totalPattern.matcher(text);

    if (match.find()) {
      // The pattern must define at least one capture group, or group(1) throws.
      return new Pair<String, SizeUtils.Unit>(match.group(1), getUnitFromString(match.group(0),
          Unit.BYTE));
    }

    return null;
  }

}
