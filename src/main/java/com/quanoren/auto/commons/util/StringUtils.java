package com.quanoren.auto.commons.util;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.quanoren.auto.commons.util.logging.HDSLog;
import com.quanoren.commons.util.Base64Utils;
import com.quanoren.commons.util.XMLUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Level;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Class for some common functions on Strings such as escaping various entities.
 */
public class StringUtils {
  /**
   * Public and not final, so any caller can change the separator used in formatString error
   * messages.
   */
  public static String  line_sep = System.getProperty("line.separator");
  public static final Long KB = 1024L;
  public static final Long MB = KB * 1024L;
  public static final Long GB = MB * 1024L;
  public static final Long TB = GB * 1024L;
  public static final Long PB = TB * 1024L;
  public static final String DEFAULT_ENC = "UTF-8";
  public static final Charset DEFAULT_CHARSET = Charset.forName(DEFAULT_ENC);
  public static final String DEFAULT_CHARSET_STRING = ";charset=" + DEFAULT_ENC;

  public static final int MAX_COLLECTION_TOSTRING_LENGTH = 10000;


  public static String convertNewlineToHtml(String input) {
    // Replaces each newline with a line break tag.
    return input.replaceAll("\n", "<BR>");
  }

  /**
   * Retrieve the default encoding (charset), UTF-8. This method can be used
   * to encapsulate the decision.
   *
   * @return the string to use when used getBytes() and constructing Strings.
   */
  public static String getDefaultEncoding() {
    return DEFAULT_ENC;
  }

  /**
   * Utility Method that replaces HTML characters with HTML codes to display text in a browser. For
   * Example, it replaces the "<" with "&lt;"
   *
   * @param input
   *          The string to escape
   * @return The escaped string
   */
  public static String escapeHtml(String input) {
     input = StringEscapeUtils.escapeHtml(input);

    if (input == null) {
      return null;
    }

    // Escapes every HTML special character and then restores the bold open and close tags, so
    // "<b>x</b><i>" becomes "<b>x</b>&lt;i&gt;".
    return input.replaceAll("&lt;b&gt;", "<b>").replaceAll("&lt;/b&gt;", "</b>");

  }

  /**
   * Utility Method that escapes characters that need to be placed inside an XML.
   * For example the char: "'" is escaped as "&apos;".
   *
   * @param string
   *          The string to escape
   * @return The escaped string
   */
  public static String xmlEscape(String string) {

    // Escaping starts with XMLUtils.escape, then adds the apostrophe, quote and greater-than
    // entities; a null input throws here.
    string = XMLUtils.escape(string);
    // Twice the length is an initial capacity; the buffer grows if entities need more room.
    StringBuffer buffer = new StringBuffer(string.length() * 2);
    char[] chars = string.toCharArray();
    for (char c : chars) {
      switch (c) {
        case '\'':
          buffer.append("&apos;");
          break;
        case '"':
          buffer.append("&quot;");
          break;
        case '>':
          buffer.append("&gt;");
          break;
        default:
          buffer.append(c);
      }
    }

    return buffer.toString();
  }

  /**
   * indent
   *
   * Indent a string by the indicated level of indentation
   *
   * @param input  input string
   * @param level  indent level
   * @return string with all lines indented the specified number of levels
   */
  static public String indent(String input, int level) {
    String sep = System.getProperty("line.separator");
    String singleIndent = "    ";
    String indent = "";
    for (int i = 0; i < level; i++) {
      indent += singleIndent;
    }

    // The separator is used as a regex, so every line break gains the indent; with level 0 the
    // indent is empty.
    String output = indent + input.replaceAll(sep, sep + indent);
    // Drop the indent added after a trailing line separator
    if (output.endsWith(sep + indent)) {
      output = output.substring(0, output.length() - indent.length());
    }
    return output;
  }

  public static String toCSV(Collection<?> col) {
    return toCSV(col, ", ", null, null);
  }

  public static String toLimitedString(final Collection<?> col) {
    return toCSV(col, ", ", "[", "]", true);
  }

  public static String toLimitedString(final Map<?, ?> map) {
    return toCSV(map.entrySet(), ", ", "{", "}", true);
  }

  public static String toCSV(Collection<?> col, String separator) {
    return toCSV(col, separator, null, null);
  }

  public static String toCSV(Collection<?> col, String separator, String prefix, String suffix) {
    return toCSV(col, separator, prefix, suffix, false);
  }

  private static String toCSV(Collection<?> col, String separator, String prefix, String suffix,
      boolean useLimit) {
    StringBuffer sb = new StringBuffer();
    if (prefix != null) {
      sb.append(prefix);
    }

    // The limit reserves room for the suffix and the three periods, so with suffix "]" items may
    // fill up to 9996 characters.
    int suffixLength = suffix == null ? 0 : suffix.length();

    // To account for the three periods, we need to reduce
    // the amount of characters that we can accept even more
    final int appendLimit = MAX_COLLECTION_TOSTRING_LENGTH - (suffixLength + 3);

    if (col != null) {
      Iterator<?> it = col.iterator();
      while (it.hasNext()) {
        // Concatenation turns a null element into "null" instead of throwing.
        final String item = "" + it.next();
        // The check runs before each item is appended, so the output stays under the limit except
        // for the periods and suffix; separators are not counted in the item length.
        if (useLimit && (sb.length() + item.length()) >= appendLimit) {
          // We can't fit the item, so just put the periods and stop
          sb.append("...");
          break;
        }
        sb.append(item);
        // The separator goes only between items, never after the last.
        if (it.hasNext()) {
          sb.append(separator);
        }
      }
    }

    if (suffix != null) {
      sb.append(suffix);
    }

    return sb.toString();
  }

  /**
   * Split a string into a List of strings, of each element, using the
   * white space delimiters of {@link StringTokenizer}.
   *
   * @param csvList
   *          A white space separated list of strings.
   * @return A list of items in the list, or null if the input was null.
   */
  public static List<String> getListFromCSV(String csvList) {
    return getListFromCSV(csvList, " \t\n\r\f");
  }

  /**
   * Split a string into a List of strings, of each element, using the passed
   * set of delimiters.
   *
   * @param csvList
   *          A delimited list of strings.
   * @param delimiters
   *          String of 1 or more characters that are to be used as
   *          valid delimiters.
   * @return A list of items in the list, or null if the input was null.
   */
  public static List<String> getListFromCSV(String csvList, String delimiters) {
    List<String> list = null;
    if (csvList != null) {
      list = new ArrayList<String>();
      // Consecutive delimiters give no empty tokens, so "1,,2" yields two items.
      StringTokenizer st = new StringTokenizer(csvList, delimiters);
      while (st.hasMoreTokens()) {
        list.add(st.nextToken());
      }
    }
    return list;
  }

  /**
   * Convert a delimited string into a List of Integers.
   *
   * @param csvList
   *          A string of integers, delimited by comma, space, colon,
   *          and/or semi-colon
   * @return A list of items in the list, if available.
   * @throws NumberFormatException
   *           if the strings are not parsable numbers.
   */
  public static List<Integer> getIntegerListFromCSV(String csvList) throws NumberFormatException {
    return getIntegerListFromCSV(csvList, " ,:;");
  }

  public static List<Integer> getIntegerListFromCSV(String csvList, String delimiters)
      throws NumberFormatException {
    List<Integer> retList = new ArrayList<Integer>();
    List<String> list = getListFromCSV(csvList, delimiters);
    // A null csvList makes the helper return null, so this loop throws a NullPointerException.
    for (String s : list) {
      retList.add(Integer.valueOf(s));
    }

    return retList;
  }

  /**
   * Convert a delimited string into a List of Longs.
   *
   * @param csvList
   *          A string of longs, delimited by comma, space, colon,
   *          and/or semi-colon
   * @return A list of items in the list, if available.
   * @throws NumberFormatException
   *           if the strings are not parsable numbers.
   */
  public static List<Long> getLongListFromCSV(String csvList) throws NumberFormatException {
    return getLongListFromCSV(csvList, " ,:;");
  }

  public static List<Long> getLongListFromCSV(String csvList, String delimiters)
      throws NumberFormatException {
    List<Long> retList = new ArrayList<Long>();
    List<String> list = getListFromCSV(csvList, delimiters);
    // A null csvList makes the helper return null, so this loop throws a NullPointerException.
    for (String s : list) {
      retList.add(Long.valueOf(s));
    }

    return retList;
  }

  /**
   * Utility method which allows callers to specify a template, and then
   * fill in the values with the args specified.
   *
   * This approach is somewhat similar to String.format but uses
   * java.text.MessageFormat, rather -- which allows more complex formatting.
   * See javadoc/spec for MessageFormat for more details on the template syntax.
   *
   * Note -- the template must include any other content -- especially any
   * content before or after the message itself, that you want in the URL.
   *
   * @param template
   *          The url template.
   * @param args
   *          The arguments specified
   * @return The formatted URL
   * @throws IllegalArgumentException
   *           if the template is null, or if the args don't match.
   */
  public static String formatUrl(String template, String... args) throws IllegalArgumentException {
    return formatString(template, (Object[]) args);
  }

  /**
   * Utility method to pass a template to be filled in with arbitrary args, and
   * have the result filled in.
   *
   * This approach is similar to String.format but uses java.text.MessageFormat,
   * rather -- which allows more complex formatting in some cases. See
   * javadoc/spec for MessageFormat for more details on the template syntax.
   *
   * @param template
   *          The URL template.
   * @param args
   *          an array of objects to fill in.
   * @return The formatted string.
   * @throws IllegalArgumentException
   *           if the template is null, or if the args don't match.
   */
  public static String formatString(String template, Object[] args) throws IllegalArgumentException {
    String retVal = null;
    if (template == null) {
      throw new IllegalArgumentException("Template can not be null.");
    }
    try {
      // Any formatting failure is rewrapped below with the template and each argument, keeping the
      // original as the cause.
      retVal = MessageFormat.format(template, args);
    } catch (Exception e) {
      StringBuffer msg = new StringBuffer(49);
      msg.append("Args don't match the template.  Template= ");
      msg.append(line_sep).append(template).append(line_sep).append(line_sep);
      msg.append("args = ");
      if (args == null) {
        msg.append("null args");
      } else if (args.length == 0) {
        msg.append("no args");
      } else {
        for (int i = 0; i < args.length; i++) {
          // Arguments are appended with no separator between entries.
          msg.append("arg ").append(i).append(" = ").append("" + args[i]);
        }
      }

      IllegalArgumentException wrapped = new IllegalArgumentException(msg.toString());
      wrapped.initCause(e);
      throw wrapped;
    }

    return retVal;
  }

  /**
   * Encode a filename for use in URLs.
   *
   * Each part of the path between '/' chars is URL encoded, while the '/'
   * chars themselves are kept unencoded.
   *
   * @param path
   *          A file path
   * @return the same file path, but with illegal chars for URLs encoded (but not
   *         /)
   */
  public static String encodeFilename(String path) {
    if (path == null) {
      return null;
    }

    StringBuffer output = new StringBuffer();
    StringBuffer fragment = new StringBuffer();

    // Slashes are kept verbatim and only the text between them is encoded, so "a b/c" becomes
    // "a+b/c"; consecutive slashes are all kept.
    for (char currChar : path.toCharArray()) {
      if (currChar == '/') {
        if (fragment.length() > 0) {
          String encodedFrag = encodeUrl(fragment.toString());
          output.append(encodedFrag);
          fragment = new StringBuffer();
        }

        output.append('/');
      } else {
        fragment.append(currChar);
      }
    }

    if (fragment.length() > 0) {
      String encodedFrag = encodeUrl(fragment.toString());
      output.append(encodedFrag);
    }

    return output.toString();
  }

  /**
   * Encode a string for URL use with the default encoding.
   *
   * @param string
   *          The string to encode.
   * @return The encoded string.
   * @throws RuntimeException
   */
  public static String encodeUrl(String string) throws RuntimeException {
    try {
      // URLEncoder uses form encoding, so spaces become "+" rather than "%20".
      return (string == null) ? null : URLEncoder.encode(string, getDefaultEncoding());
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("Default encoding doesn't exist: " + getDefaultEncoding(), e);
    }
  }

  /**
   * Decode a string from URL use back to a regular String.
   *
   * @param string
   *          The encoded string.
   * @return The string decoded.
   * @throws RuntimeException
   */
  public static String decodeUrl(String string) throws RuntimeException {
    try {
      return (string == null) ? null : URLDecoder.decode(string, getDefaultEncoding());
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("Default encoding doesn't exist: " + getDefaultEncoding(), e);
    }
  }

  /**
   * Parse a list of directories that may contain a leading '/'
   *
   * @param dirList
   *          The directory list
   * @return A list of directories with the leading '/' removed
   */
  public static List<String> parseDirList(List<String> dirList) {
    return parseDirList(dirList, false);
  }

  /**
   * Parse a list of directories that may contain a leading '/'
   *
   * @param dirList
   *          The directory list
   * @param base64Encoded
   *          if the paths were passed base64 encoded
   * @return A list of directories with the leading '/' removed
   */
  public static List<String> parseDirList(List<String> dirList, boolean base64Encoded) {
    if (dirList == null) {
      return null;
    }

    List<String> processedList = new ArrayList<>();
    for (String dir : dirList) {
      if (base64Encoded) {
        dir = Base64Utils.decodeForUI(dir);
      }
      // Only one leading slash is removed, and trimming happens after that, so " /x" keeps its
      // slash.
      processedList.add(dir.length() > 0 && dir.charAt(0) == '/'
          ? dir.substring(1).trim() : dir.trim());
    }

    return processedList;
  }

  /**
   * Find the difference between two lists of directories (that may contain a
   * leading '/')
   *
   * @param a
   *          The first list of directories
   * @param b
   *          The second list of directories
   * @return A list of directories with leading '/' removed from {a - b}
   */
  public static List<String> diffDirLists(List<String> a, List<String> b) {
    // If b is null nothing is removed; if a is null the result is null.
    if (a == null || b == null) {
      return parseDirList(a);
    }

    List<String> resultList = parseDirList(a);
    // removeAll drops every occurrence, and comparisons use the normalized forms of both lists.
    resultList.removeAll(parseDirList(b));
    return resultList;
  }

  /**
   * Utility method to encode values using the default charset. If there is a
   * problem, IllegalArgumentExceptions are thrown in response.
   *
   * @param value
   *          - the value to encode. can be null, in which case the same is
   *          returned.
   * @return - the encoded form of chars -> bytes
   */
  public static byte[] getDefaultEncodedBytes(String value) throws IllegalArgumentException {
    byte[] retVal = null;
    if (value != null) {
      try {
        retVal = value.getBytes(getDefaultEncoding());
      } catch (UnsupportedEncodingException e) {
        String errMsg = "Unable to get encoded bytes for value: " + value
          + " Error Msg: " + e.getMessage();
        HDSLog.getActiveLogger().log(Level.SEVERE, errMsg);
        throw new IllegalArgumentException(errMsg);
      }
    }

    return retVal;
  }

  /**
   * Utility method for decoding bytes using the default charset. Returns a
   * string after decoding <code>value</code>. If an error occurs during
   * decoding an IllegalArgumentException will be thrown.
   *
   * @param value
   *          - an array of bytes to decode
   * @return a string constructed using the <code>value</code>.
   * @throws IllegalArgumentException
   *           - if the value cannot be decoded
   */
  public static String getDefaultEncodedString(byte[] value) throws IllegalArgumentException {
    String retVal = null;
    if (value != null) {
      try {
        retVal = new String(value, getDefaultEncoding());
      } catch (UnsupportedEncodingException e) {
        String errMsg = "Unable to create a String using the default encoding: "
          + getDefaultEncoding() + " for value:" + Arrays.toString(value)
          + " Error Msg: " + e.getMessage();
        HDSLog.getActiveLogger().log(Level.SEVERE, errMsg);
        throw new IllegalArgumentException(errMsg);
      }
    }

    return retVal;
  }

  /**
   * Convert a string collection to a case insensitive set. Duplicates elements that
   * differ only in case will be collapsed into a single element.
   * @param collection - A collection of strings.
   * @return case-insensitive Set of strings.
   */
  public static Set<String> toCaseInsensitiveSet (Collection<String> collection) {
    // Ordering ignores case, so "A" and "a" collapse and the first one added is kept; a null
    // element throws.
    final Set<String> ret = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

    ret.addAll(collection);

    return ret;
  }

  public static List<UUID> csvToListUUID(final String csvOfUUIDs) {
    final List<UUID> uuidList = new ArrayList<UUID>();
    if(csvOfUUIDs != null) {
      // Blank entries between commas are skipped, but any other malformed entry makes
      // UUID.fromString throw.
      for(String uuid : Arrays.asList(csvOfUUIDs.trim().split(","))) {
        if(!uuid.trim().equals("")) {
          uuidList.add(UUID.fromString(uuid.trim()));
        }
      }
    }
    return uuidList;
  }

  public static String uiFilterParse(final String filterString) {
    final String filter = uiStringParse(filterString);
    return (filter == null) ? null : filter.toLowerCase();
  }

  public static String uiStringParse(final String uiString) {
    // Blank input maps to null, but a non-blank value keeps its surrounding whitespace.
    return ((uiString == null) || "".equals(uiString.trim())) ? null : uiString;
  }

  /**
   * Filter directories by where names begin with the filter string.
   *
   * @param directories
   * @param filter
   * @return the filtered sub-collection, or all supplied directories if the filter was null or
   *         empty
   */
  public static Collection<String> filterStringCollection(Collection<String> directories,
      final String filter) {
    // The returned collection is a live filtered view of the input, not a copy.
    return Strings.isNullOrEmpty(filter) ? directories
        : Collections2.filter(directories, new Predicate<String>() {
      @Override
      public boolean apply(String input) {
        // The comparison ignores case by lowercasing both sides each time it is applied.
        return input.toLowerCase().startsWith(filter.toLowerCase());
      }
    });
  }

  public static Collection<UUID> stringsToUUIDs(Collection<String> strings) {
    // The view is lazy, so an invalid UUID string throws only when that element is read.
    return Collections2.transform(strings, new Function<String, UUID>() {

      @Override
      public UUID apply(String input) {
        return UUID.fromString(input);
      }
    });
  }

  public static List<UUID> stringsToUUIDs(List<String> strings) {
    // The list view is lazy, so parsing happens on each access and invalid strings fail at read
    // time.
    return Lists.transform(strings, new Function<String, UUID>() {

      @Override
      public UUID apply(String input) {
        return UUID.fromString(input);
      }
    });
  }

  public static String getDisplayString(final long bytes) {
    return getDisplayValue(bytes).getDisplayValue();
  }

  public static String getDisplayString(final long bytes, final String formatString) {
    return getDisplayValue(bytes).getDisplayValue(formatString);
  }

  /**
   * Creates a container used to build a display string with engineering units given the actual
   * number of bytes
   * 
   */
  private static DisplaySize getDisplayValue(final long bytes) {
    return new DisplaySize(bytes);
  }

  private static class DisplaySize {
    private final double value;
    private final Unit unit;
    private static final String DEFAULT_FORMAT = "%01.2f %s";
    private static final String BYTES_FORMAT = "%01.0f %s";

    private enum Unit {
      PB,TB,GB,MB,KB,B;
    }

    public DisplaySize(final long bytes) {
      // The absolute value picks the unit, so negative sizes keep their sign; the comparisons are
      // strict, so exactly 1024 bytes stays as "1024 B".
      final double value =  bytes;
      final double absValue = Math.abs(value);
      if (absValue > PB) {
        this.value = value / PB;
        unit = Unit.PB;
      } else if (absValue > TB) {
        this.value = value / TB;
        unit = Unit.TB;
      } else if (absValue > GB) {
        this.value = value / GB;
        unit = Unit.GB;
      } else if (absValue > MB) {
        this.value = value / MB;
        unit = Unit.MB;
      } else if (absValue > KB) {
        this.value = value / KB;
        unit = Unit.KB;
      } else {
        this.value = value;
        unit = Unit.B;
      }
    }

    public String getDisplayValue() {
      // Plain byte counts are printed without decimals, larger units with two.
      return unit != Unit.B ? getDisplayValue(DEFAULT_FORMAT) : getDisplayValue(BYTES_FORMAT);
    }

    public String getDisplayValue(final String formatString) {
      // A caller-supplied format must take a double first and a string second.
      return String.format(formatString, value, unit.toString());
    }
  }

}
