/*
 * Builds names and other test values. Most name methods join a caller's prefix or suffix with a
 * time-derived part from getRandomPart. The length-based methods draw characters from an Alphabet
 * through CollectionUtils.random. The rest produce case variants, file extensions, e-mail
 * addresses, domains and IPv4 addresses. Every method is static, and the only shared state is the
 * set of Alphabet constants and the extension list, both filled once when the class initializes.
 */
package com.quanoren.auto.commons.util;

import com.google.common.base.Splitter;
import com.quanoren.auto.commons.util.helpers.CollectionUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class NameGenerator {

    /**
     * Upper bound on the digits kept from System.nanoTime in getRandomPart; a longer reading keeps
     * only its last 12 characters.
     */
    private static final int MAX_RANDOM_CHAR_COUNT = 12;

    private static final char SEP = '-';

    /**
     * Prefixes passed by getUniqueFileName, getUniqueDirName and getUniqueLabel.
     */
    public static final String FILE = "file";
    public static final String DIR = "dir";
    public static final String LABEL = "label";

    /**
     * Fixed character sets for getUniqueNameOfLength. Both constructors are private, so callers
     * can only pick one of the constants declared here.
     */
    public static class Alphabet {

        /**
         * Lists each letter in lower case and then upper case, 52 chars in all.
         */
        public static final String ENGLISH_LETTERS = "aAbBcCdDeEfFgGhHiIjJkKlLmMnNoOpPqQrRsStTuUvVwWxXyYzZ";

        public static final String NUMBERS = "0123456789";

        public static final Alphabet LETTERS = new Alphabet(ENGLISH_LETTERS);
        public static final Alphabet NUMERIC = new Alphabet(NUMBERS);
        /**
         * 62 chars: the 10 digits followed by the 52 letters.
         */
        public static final Alphabet ALPHA_NUMERIC = new Alphabet(NUMBERS + ENGLISH_LETTERS);
        public static final Alphabet CYRILLIC =
                new Alphabet("\u0428\u0438\u0440\u043e\u043a\u0430\u044f\u044d\u043b\u0435\u043a\u0442\u0440\u0438\u0444\u0438\u043a\u0430\u0446\u0438\u044f\u044e\u0436\u043d\u044b\u0445\u0433\u0443\u0431\u0435\u0440\u043d\u0438\u0439" +
                                "\u0434\u0430\u0441\u0442\u043c\u043e\u0449\u043d\u044b\u0439\u0442\u043e\u043b\u0447\u043e\u043a\u043f\u043e\u0434\u044a\u0451\u043c\u0443\u0441\u0435\u043b\u044c\u0441\u043a\u043e\u0433\u043e\u0445\u043e\u0437\u044f\u0439\u0441\u0442\u0432\u0430\u03a4\u03ac\u03c7\u03b9\u03c3\u03c4\u03b7");
        public static final Alphabet GREEK =
                new Alphabet("\u03b1\u03bb\u03ce\u03c0\u03b7\u03be\u03b2\u03b1\u03c6\u03ae\u03c2\u03c8\u03b7\u03bc\u03ad\u03bd\u03b7\u03b3\u03b7\u03b4\u03c1\u03b1\u03c3\u03ba\u03b5\u03bb\u03af\u03b6\u03b5\u03b9\u03c5\u03c0\u03ad\u03c1\u03bd\u03c9\u03b8\u03c1\u03bf\u03cd\u03ba\u03c5\u03bd\u03cc\u03c2");
        public static final Alphabet SIMPLE_CHINESE = new Alphabet("\u4e2d\u56fd\u667a\u9020\u6167\u53ca\u5168\u7403");
        public static final Alphabet TRADITIONAL_CHINESE = new Alphabet("\u5fae\u98a8\u8fce\u5ba2\u8edf\u8a9e\u4f34\u8336");
        public static final Alphabet ARCHAIC_KANA = new Alphabet("\u3044\u308d\u306f\u306b\u307b\u3078\u3068\u3061\u308a\u306c\u308b\u3092\u308f\u304b\u3088\u305f\u308c\u305d\u3064\u306d\u306a\u3089\u3080\u3046\u3090\u306e\u304a\u304f\u3084\u307e\u3051\u3075\u3053\u3048\u3066\u3042\u3055\u304d\u3086\u3081\u307f\u3057\u3091\u3072\u3082\u305b\u3059");
        public static final Alphabet MODERN_KANA = new Alphabet("\u8272\u306f\u5302\u3078\u3069\u6563\u308a\u306c\u308b\u3092\u6211\u304c\u4e16\u8ab0\u305e\u5e38\u306a\u3089\u3080\u6709\u70ba\u306e\u5965\u5c71\u4eca\u65e5\u8d8a\u3048\u3066\u6d45\u304d\u5922\u898b\u3058\u9154\u3072\u3082\u305b\u305a");
        public static final Alphabet KOREAN = new Alphabet("\ud0a4\uc2a4\uc758\uace0\uc720\uc870\uac74\uc740\uc785\uc220\ub07c\ub9ac\ub9cc\ub098\uc57c\ud558\uace0\ud2b9\ubcc4\ud55c\uae30\uc220\uc740\ud544\uc694\uce58\uc54a\ub2e4");
        /**
         * Alphabet used by the getUniqueNameOfLength overloads that take no Alphabet argument.
         */
        public static final Alphabet DEFAULT = ALPHA_NUMERIC;
        /**
         * Concatenates the seven sets above in argument order. It must stay declared after them,
         * because static fields initialize top to bottom; an earlier position would pass null
         * alphabets, and getChars would then fail inside the constructor.
         */
        public static final Alphabet MULTI_BYTE = new Alphabet(CYRILLIC, GREEK, SIMPLE_CHINESE, TRADITIONAL_CHINESE, ARCHAIC_KANA, MODERN_KANA, KOREAN);
        
        private final String chars;

        private Alphabet(String chars) {
            this.chars = chars;
        }

        /**
         * Joins the given alphabets' chars into one string in argument order; with no arguments
         * the result is empty.
         */
        private Alphabet(Alphabet... alphabets) {
            StringBuilder builder = new StringBuilder();
            for (Alphabet alphabet: alphabets) {
                builder.append(alphabet.getChars());
            }
            this.chars = builder.toString();
        }
        /**
         * String.toCharArray returns a new array on each call, so a caller can change it without
         * affecting the alphabet.
         */
        public char[] getChars() {
            return this.chars.toCharArray();
        }

        @Override
        public String toString() {
            return this.chars;
        }
    }

    /**
     * Result is the prefix, '-', then the time part; e.g. prefix "user" and a nanoTime of
     * 1234567890123456 give "user-567890123456".
     */
    public static String getUniqueNameWithPrefix(String prefix) {
        return prefix + SEP + getRandomPart();
    }

    /**
     * Mirror of the prefix form: the time part, '-', then the suffix.
     */
    public static String getUniqueNameWithSuffix(String suffix) {
        return getRandomPart() + SEP + suffix;
    }

    /**
     * Unlike the prefix and suffix forms, no '-' is inserted, so prefix "a" and suffix ".txt" give
     * e.g. "a567890123456.txt".
     */
    public static String getUniqueNameWithPrefixSuffix(String prefix, String suffix) {
        return prefix + getRandomPart() + suffix;
    }

    /**
     * Calls getRandomPart twice, so the two sides are separate nanoTime readings and need not
     * match.
     */
    public static String getUniqueNameWithMiddle(String middle) {
        return getRandomPart() + middle + getRandomPart();
    }

    // Make a random string as a name without any special meaning.
    public static String getUniqueName() {
        return getUniqueNameWithPrefix("random");
    }

    // Make a random string as a user with prefix 'user'.
    public static String getUniqueUserName() {
        return getUniqueNameWithPrefix("user");
    }

    // Make a random hdi device name with prefix 'HDI'.
    public static String getUniqueHDIDeviceName() {
        return getUniqueNameWithPrefix("HDI");
    }

    // Make a random string with prefix 'group'
    public static String getUniqueGroupName() {
        return getUniqueNameWithPrefix("group");
    }
    
    public static String getUniqueClientName() {
        return getUniqueNameWithPrefix("client");
    }

    public static String getUniqueProfileName() {
        return getUniqueNameWithPrefix("profile");
    }

    public static String getUniqueProviderName() {
        return getUniqueNameWithPrefix("provider");
    }

    public static String getUniqueMobilizedServerName() {
        return getUniqueNameWithPrefix("mobilizedServer");
    }

    public static String getUniqueMobilizedShareName() {
        return getUniqueNameWithPrefix("mobilizedShare");
    }

    // Make a time based file name like file-<digits>.
    public static String getUniqueFileName() {
        return getUniqueNameWithPrefix(FILE);
    }

    // Make a random string as a dir name without any special meaning.
    public static String getUniqueDirName() {
        return getUniqueNameWithPrefix(DIR);
    }
    
    public static String getUniqueLabel() {
        return getUniqueNameWithPrefix(LABEL);
    }

    // Last digits of the current nano time.
    private static String getRandomPart() {
        // The nanoTime value is read as a decimal string; it is not random, and its sign and
        // length are whatever the clock returns.
        String randomPart = Long.toString(System.nanoTime());
        // Math.max keeps the whole string when it has 12 or fewer characters, so substring never
        // gets a negative start; e.g. 16 digits give start 4, keeping the last 12.
        return randomPart.substring(Math.max(0, randomPart.length() - MAX_RANDOM_CHAR_COUNT));
    }

    /**
     * Delegates with Alphabet.DEFAULT, the 62 alphanumeric chars.
     */
    public static String getUniqueNameOfLength(int length) {
        return getUniqueNameOfLength(length, Alphabet.DEFAULT);
    }

    /**
     * The prefix adds to the length: length 5 with prefix "ab" gives 7 characters.
     */
    public static String getUniqueNameOfLengthWithPrefix(int length, String prefix) {
        return prefix + getUniqueNameOfLength(length);
    }

    public static String getUniqueNameOfLengthWithSuffix(int length, String suffix) {
        return getUniqueNameOfLength(length) + suffix;
    }

    
    /**
     * Generates a unique name of a given length using a given Alphabet.
     */
    public static String getUniqueNameOfLength(int length, Alphabet alphabet) {
        StringBuilder sb = new StringBuilder();

        // Appends one char per pass, so the loop runs exactly length times; a length of zero or
        // less skips it.
        while (sb.length() < length) {
            sb.append(CollectionUtils.random(alphabet.getChars()));
        }

        // For length >= 0 the substring returns the built text unchanged, but a negative length
        // makes substring(0, length) throw StringIndexOutOfBoundsException.
        return sb.toString().substring(0, length);
    }
    
    /**
     * Gets String that is different in case. Example: test --> TEST.
     * @param string string to get the different case version of.
     * @return the string but with different case.
     */
    public static String getDifferentCase(String string) {
        // toUpperCase uses the default locale. Upper case is tried first, so mixed input like
        // "Test" returns "TEST".
        String differentCase = string.toUpperCase();

        if (differentCase.equals(string)) {
            // Reached only when upper-casing changed nothing; e.g. "TEST" gives "test".
            differentCase = string.toLowerCase();
            
            if (differentCase.equals(string)) {
                // Both conversions left the input as it was, as with "123".
                throw new RuntimeException("Can't get different case, no characters to convert");
            }
        } 
        
        return differentCase;
    }

    
    /**
     * Extension pool for getRandomExtension. Each entry already starts with '.', and the static
     * block below fills the list once when the class initializes.
     */
    private static List<String> extensions = new LinkedList<>();
    
    static {
        extensions.add(".exe");
        extensions.add(".png");
        extensions.add(".jpg");
        extensions.add(".txt");
        extensions.add(".csv");
        extensions.add(".zip");
        extensions.add(".tgz");
        extensions.add(".tar");
        extensions.add(".cfg");
        extensions.add(".log");
        extensions.add(".xml");
        extensions.add(".bmp");
        extensions.add(".py");
        extensions.add(".java");
        extensions.add(".cpp");
        extensions.add(".class");
    }
    
    /**
     * Creates a unique file names with a random extension from a list of known extensions.
     * @param prefix of the name before the random extension.
     * @return a random unique name
     */
    public static String getUniqueNameWithPrefixRandomExtension(String prefix) {
        // Uses the prefix/suffix form, which adds no separator, so the result is prefix, time
        // part, then extension; e.g. "log567890123456.csv".
        return getUniqueNameWithPrefixSuffix(prefix, getRandomExtension());
    }
    
    public static String getRandomExtension() {
        return CollectionUtils.random(extensions);
    }
    
    public static String getUniqueNameWithExtension(String extension) {
        // Adds the '.' itself, unlike the extension list entries, so pass "txt" rather than
        // ".txt"; the latter would give "..txt".
        return getRandomPart() + "." + extension;
    }

    /**
     * Generates a unique email address in the given domain.
     */
    public static String getUniqueEmailAddress(String domain) {
        // The local part is 10 chars from the DEFAULT alphabet; the domain is used as given.
        return String.format("%s@%s", getUniqueNameOfLength(10), domain);
    }

    public static String generateRandomDomain() {
        return String.format("%s.com", getUniqueNameOfLength(10));
    }

    public static String generateRandomIP() {
        Random rand = new Random();
        // The first octet is nextInt(223)+1, so 1 through 223; the other three are nextInt(255),
        // so 0 through 254.
        return (rand.nextInt(223) + 1) + "." + rand.nextInt(255) + "." + rand.nextInt(255) + "." + rand.nextInt(255);
    }

    public static String generateRandomGatewayFromIP(String ip) {
        // Splits on literal dots. The first three parts are copied as given, each followed by '.'.
        Iterator<String> iter = Splitter.on(".").split(ip).iterator();
        String gateway = "";

        for (int count = 0; count < 3; count++) {
            // An input with fewer than three parts makes iter.next() throw NoSuchElementException;
            // any parts after the third are ignored.
            gateway += iter.next() + ".";
        }

        gateway += new Random().nextInt(255);

        return gateway;
    }

}
