/*
 * Holds fixed message texts, and builds formatted ones, that tests can look for in logs or event
 * output. Plain messages are public constants. Messages with parameters come from static helpers
 * that fill String.format templates. Both namespace messages share one private template, filled
 * with a private label.
 */
package com.quanoren.auto.commons.util.logging;

/**
 * Contains all common event constants
 *
 */

public class LogConstants {

    public static final String NODE_DOWN = "Node is down";
    public static final String NTP_LOST_SYNC_SHORT = "Node lost synchronization with NTP server";
    public static final String NIC_DOWN_SHORT= "Network interface down"; // search string
    /**
     * Template whose %s takes a namespace label; getHCPNamespaceInaccessible fills it, so FILES
     * gives "File sync and share namespace inaccessible".
     */
    private static final String HCP_NS_INACCESSIBLE ="%s namespace inaccessible";
    private static final String BACKUP ="Database backup";
    private static final String FILES = "File sync and share";
    public static final String ERROR_COMMUNICATING_HCP = "Error communicating with HCP";
    public static final String FAILED_DNS_SERVER_QUERY = "Failed to query DNS servers";
    public static final String EMAIL_NOT_SENT = "Failed to email event";
    public static final String UPLOAD_PKG_FAILURE = "Failed to load update package";

	public static final String CLOCK_SKEW_TOO_GREAT = "Clock skew too great (37)";

    public static final String RSYNC_FAILURE = "Failed to perform rsync, return code was";

    /**
     * Example: device eth0 and node n1 give "Network interface eth0 on n1 is down".
     */
    public static String getNicDownMsg(String device, String node) {
        return String.format("Network interface %s on %s is down", device, node);
    }

    /**
     * Example: node n1 gives "Node n1 is down", which is a different text from NODE_DOWN.
     */
    public static String getNodeIpDownMsg(String node) {
        return String.format("Node %s is down", node);
    }

    public static String getHCPBackupNsInaccessible(){
        return getHCPNamespaceInaccessible(BACKUP);
    }

    public static String getHCPFilesNsInaccessible(){
        return getHCPNamespaceInaccessible(FILES);
    }

    // needed for verifying Tomcat startup failures when the database is down
    public static final String ANYWHERE_CONTEXT_LOOKUP_FAILURE= "Failed to lookup";
    public static final String CATALINA_START_SEVERE = "Catalina.start";
    public static final String EXCEPTION_PROCESSING_JNDI_RESOURCES =
            "Exception processing Global JNDI Resources";
    public static final String UNABLE_TO_COMMIT_EXITING = "Unable to commit. Exiting.";

    private static String getHCPNamespaceInaccessible(String type) {
        return String.format(HCP_NS_INACCESSIBLE,type);
    }

    /**
     * Builds a new array on each call, so a caller that changes its elements leaves the constants
     * and other callers untouched.
     */
    public static String[] getTomcatStartupFailureDueToDBDownErrors() {
        return new String[] {ANYWHERE_CONTEXT_LOOKUP_FAILURE, CATALINA_START_SEVERE, EXCEPTION_PROCESSING_JNDI_RESOURCES};
    }



}
