package com.quanoren.auto.commons.util.logging;

import com.google.common.base.Joiner;
import com.quanoren.auto.commons.cmd.FileSystemCommands;
import com.quanoren.auto.commons.cmd.RunCommand;
import com.quanoren.auto.commons.os.commands.Grep;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Provides utilities to assist log verification during testing.
 *
 */

public class SystemLogging {

    private static final String LOGS_DIR = "/var/anywhere/logs";

    public static final String CATALINA_LOGS = LOGS_DIR + "/catalina.log*";
    public static final String DEFAULT_ACCESS_LOGS = LOGS_DIR + "/default_access_log.log";
    public static final String SERVICE_JVM_LOGS = LOGS_DIR + "/service-jvm.log*";

    private static final String ROTATE_LOGS = "/opt/anywhere/sil/bin/rotatelogs_wrapper.sh";

    /**
     * Forces the rotation of logs on every node where the rotate script exists.
     * @param nodeList the nodes to rotate on
     */
    public static void rotateLogs(List<String> nodeList, boolean raiseOnError) throws IOException {
        HDSLog.getActiveLogger().info("Rotating logs");
        // On some platforms, the rotatelogs_wrapper script doesn't exist
        for (String node : nodeList) {
            // Skips nodes without the script rather than failing, so this works on every platform.
            if (FileSystemCommands.remoteFileExists(node, Paths.get(ROTATE_LOGS))) {
                // Waits at most 600 for the remote command, in the units RunCommand expects.
                RunCommand.runRemoteCmd(node, ROTATE_LOGS + " force", raiseOnError,
                        600);
            }
        }
    }

    public static Map<String, List<String>> getSeveresInLogs(List<String> nodeList, List<String> allowedSeveres, String logFile)
            throws SystemLoggingException, IOException, SAXException, ParserConfigurationException {
        final String severe = Level.SEVERE.toString();
        // Searches for the level name "SEVERE", which can also match that word inside message
        // text.
        final List<String> errList = Arrays.asList(severe);
        HDSLog.getActiveLogger().info("Verifying no %ss in %s logs", severe, logFile);
        return findErrorsInLogs(nodeList, logFile, errList, allowedSeveres);
    }


    /**
     * @return A Map of node to list of severes
     */
    public static Map<String, List<String>> getSeveresInCatalinaLogs(List<String> nodeList, List<String> allowedSeveres)
            throws SystemLoggingException, IOException, SAXException, ParserConfigurationException {
        return getSeveresInLogs(nodeList, allowedSeveres, CATALINA_LOGS);
    }

    public static Map<String, List<String>> getSeveresInServiceJvmLogs(List<String> nodeList,
            List<String> allowedSeveres)
            throws SystemLoggingException, IOException, SAXException, ParserConfigurationException {
        return getSeveresInLogs(nodeList, allowedSeveres, SERVICE_JVM_LOGS);
    }

    public static Map<String, List<String>> findErrorsInLogs(List<String> nodeList, String logFile,
            List<String> errMessageList, List<String> allowedMessageList)
            throws SystemLoggingException, IOException {

        // @formatter:off
        // Grind up error message list into search string
        // Example error string:
        // "No space left on device|java.io.IOException|There is no more space in the tablespace"
        final String errString = getMessageSearchString(errMessageList);

        // The intent of allowing certain messages within the logs exit. (grep -v)
        // Build the egrep command to allow any allowed messages to pass through, then filter out
        // the ones that don't matter. Example egrep command:
        // egrep -s -h --no-filename -v "java.sql.SQLRecoverableException.*HikariPool.*Error retrieving a connection from the BoneCP pool" $LOG_FILENAME |
        // egrep -s -h --no-filename -m 50 -A 5 "[^A-z]SEVERE[^A-z]"
        // @formatter:on

        final String cmd = SystemLogging.buildEgrepCmd(allowedMessageList, errString, logFile,
                50, 5);

        // With no allowed messages, the search is one egrep over the log glob, limited to 50
        // matches with 5 trailing lines each.
        HDSLog.getActiveLogger().info("Looking for %s in %s", errString, logFile);
        return issueCmdAndGetNodeErrorMap(nodeList, cmd);
    }

    private static String buildEgrepCmd(List<String> allowedMessages, String errString,
            String logFile, int matchCount, int trailCount) {
        final String cmd;

        // A null or empty allowed list skips the inverted filter, since an empty pattern would
        // match every line.
        if ((allowedMessages != null) && (allowedMessages.size() > 0)) {
            // Grind up allowed message list into search string
            final String allowed = getMessageSearchString(allowedMessages);

            Grep egrep = new Grep.GrepBuilder(allowed, logFile).suppressNamePrefix().suppressFileExistErr()
                    .invertMatch().build();
            // The second egrep gets no file, so it reads the piped output of the first one.
            Grep egrep2 = new Grep.GrepBuilder(errString, null).maxMatchCount(matchCount)
                    .numTrailingLines(trailCount).build();

            // The inverted filter runs first, so allowed lines are dropped before the 50-match
            // limit is counted.
            cmd = String.format("%s | %s", egrep.constructCmd(), egrep2.constructCmd());
        } else {
            // @formatter:off
            Grep egrep = new Grep.GrepBuilder(errString, logFile)
                    .suppressNamePrefix()
                    .suppressFileExistErr()
                    .maxMatchCount(matchCount)
                    .numTrailingLines(trailCount)
                    .build();

            cmd = egrep.constructCmd();
        }
        return cmd;
    }


    private static Map<String, List<String>> issueCmdAndGetNodeErrorMap(List<String> nodeList,
            String cmd)
            throws IOException {
        Map<String, List<String>> nodeErrMap = new HashMap<>();
        for (String node : nodeList) {
            // Failures are not raised here (false), so one bad node does not stop checks on the
            // others.
            String output = RunCommand.runRemoteCmd(node, cmd, false,
                    600);
            // Nodes with blank output are left out, so an empty map means no errors were found.
            if (output != null && output.trim().length() > 0) {
                // Splits on the "--" separator egrep prints between match groups when trailing
                // context is used.
                String[] outputList = output.split("--\n");
                nodeErrMap.put(node, Arrays.asList(outputList));
            }
        }
        return nodeErrMap;
    }

    /**
     * Groups a list of message strings into one search string with "OR" conditions. The "OR" factor
     * is the '|' character. The output is meant to be put into egrep, for example:
     * "SEVERE\|WARNING\|INFO"
     * @return the grouped search string
     */
    public static String getMessageSearchString(List<String> messageList) {
        // The separator is backslash-pipe, which is alternation in basic grep; in egrep it would
        // match a literal pipe.
        return Joiner.on("\\|").join(messageList);
    }


    /**
     * Groups a list of messages together and assumes any text or white space is allowed between
     * messages.
     */
    public static String getAndMessageSearchString(List<String> messageList) {
        // Order matters: ["a","b"] gives "a.*b", which matches only when a comes before b on the
        // same line.
        return Joiner.on(".*").join(messageList);
    }
}
