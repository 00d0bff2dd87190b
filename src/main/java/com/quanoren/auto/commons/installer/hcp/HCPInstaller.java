package com.quanoren.auto.commons.installer.hcp;

import com.google.common.base.Joiner;
import com.quanoren.auto.commons.cmd.AbstractCommands;
import com.quanoren.auto.commons.util.logging.HDSLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Utility class primarily intended to facilitate running HCP installation from a local node. Given
 * the proper configuration settings, can perform an installation from the nodelist
 * installation node. 
 * 
 *
 */
public class HCPInstaller extends AbstractCommands {

    public static final String DEFAULT_USER = "awUser";
    public static final String DEFAULT_PASSWORD = "<password>";
    public static final String SCRIPT = "arc-deploy.py --noprompt";
    public static final String CONFIG_PATH_OPTION = " -c";
    public static final String FRESH_INSTALL_OPTION = " -f";
    public static final String POST_SCRIPT = "/home/grinder/automation-env/hcp/install/post_install.py";
    public static final String POST_NODELIST_ARG = " -fenodes";
    public static final String POST_USER_ARG = " -clusterUser";
    public static final String POST_PASS_ARG = " -password";

    private final List<String> frontendNodelist;
    private final String installNode;
    private final String installUser;
    private final String path;
    private final String configPath;

    /**
     * The same timeout is passed to both the install and the post-install command, so each step
     * gets its own full allowance.
     */
    private int timeout = 2400;

    private final String user;
    private final String password;

    private HCPInstaller(HCPInstallerBuilder builder) { 
        this.frontendNodelist = builder.frontendNodelist;
        this.installNode = builder.installNode;
        this.installUser = builder.installUser;
        this.path = builder.path;
        this.configPath = builder.configPath;
        this.user = builder.username;
        this.password = builder.password;
    }

    /**
     * Construct the command to be run for the {@link HCPInstaller}
     * 
     * @return The specified installation command
     */
    public String constructCmd() {

        // The steps are chained with &&, so a failed cd or ssh-add stops the script from running.
        StringBuilder sb = new StringBuilder(String.format("cd %s", this.path));
        // The key path is relative, so it resolves against the directory passed to cd above.
        sb.append(" && ssh-add ../.ssh/id_dsa");
        sb.append(String.format(" && ./%s", SCRIPT));
        sb.append(FRESH_INSTALL_OPTION);
        // Every option constant starts with a space, so appending directly to the builder keeps
        // the tokens separated.
        appendArgAndValue(sb, CONFIG_PATH_OPTION, this.configPath);

        // The whole chain runs under ssh-agent as installUser, so the key added above is visible
        // to the script. A single quote inside path or configPath would end the quoted bash -c
        // argument.
        return String.format("sudo -E -u %s ssh-agent bash -c '%s'", this.installUser, sb.toString());
    }

    public String constructPostCmd() {

        StringBuilder sb = new StringBuilder(POST_SCRIPT);
        // An empty frontend list yields the flag followed by an empty value.
        appendArgAndValue(sb, POST_NODELIST_ARG, getCommaSepList(this.frontendNodelist));
        // If user() was never called on the builder, user and password are null and are appended
        // as the literal text "null".
        appendArgAndValue(sb, POST_USER_ARG, this.user);
        appendArgAndValue(sb, POST_PASS_ARG, this.password);

        return sb.toString();
    }

    /**
     * Run the specified HCP install command on the install node, then the post install script
     * 
     * @return The captured install output
     * @throws IOException
     *             If thrown by called methods or if command exits nonzero
     * @throws TimeoutException
     *             If the process times out
     * @throws InterruptedException
     *             If the process is interrupted.
     */
    public String run() throws IOException, TimeoutException, InterruptedException {
    	// The install runs on installNode, while the post script runs on the local host after it.
    	String install = runRemoteCommand(this.installNode, constructCmd(), true, timeout);

    	// The chmod output is not checked, and it runs on the local host.
    	runSystemCommand(String.format("chmod +x %s", POST_SCRIPT));
    	runSystemCommand(constructPostCmd(), true, timeout);
    	
        return install;
    }
    
    /**
     * Run the specified HCP install command and the post install script, streaming output to
     * the given {@link OutputStream}
     *
     * @param logStream
     *            {@link OutputStream} to capture output
     * @return The captured output
     * @throws IOException
     *             If thrown by called methods or if command exits nonzero
     * @throws TimeoutException
     *             If the process times out
     * @throws InterruptedException
     *             If the process is interrupted.
     */ 
    public String run(OutputStream logStream) throws IOException, TimeoutException, InterruptedException {
        
        HDSLog.getActiveLogger().info("Logging HCP install output to hcp install log");
        // As in run(), the install command runs on installNode; its output goes to the stream when
        // it is done. The returned string joins the install output and the post-install output.
        String res = runRemoteCommand(this.installNode, constructCmd(), true, timeout);
        logStream.write(res.getBytes());

        runSystemCommand(String.format("chmod +x %s", POST_SCRIPT));

        res += streamOutputToStream(constructPostCmd(), logStream, true, timeout);

        return res; 
    }

    public void appendArgAndValue(StringBuilder sb, String arg, String value) {
        // The value is appended without quoting, so spaces or shell metacharacters in it split or
        // change the command.
        sb.append(arg).append(" ").append(value);
    }

    public String getCommaSepList(List<String> list) {
        return Joiner.on(",").join(list);
    }

    /**
     * Builder for {@link HCPInstaller}
     * 
     *
     */
    public static class HCPInstallerBuilder {

        /**
         * Only the path is fixed at construction; configPath can still be replaced through
         * configPath(String).
         */
        private final String path;
        private String configPath;
        private List<String> frontendNodelist;
        private String installNode;
        private String installUser;
        private String username;
        private String password;

        public HCPInstallerBuilder(List<String> frontendNodelist, String installNode, String installUser, String path,
                String configPath) {
            this.frontendNodelist = frontendNodelist;
            this.installNode = installNode;
            this.installUser = installUser;
            this.path = path;
            this.configPath = configPath;
        }

        /**
         * Specify config path
         * 
         * @param configPath
         *            Path to config to be used in install
         * @return Builder with configPath set
         */
        public HCPInstallerBuilder configPath(String configPath) {

            this.configPath = configPath;
            return this;
        }

        /**
         * Set user and password to defaults
         * 
         * @return Builder with default user and password set
         */
        public HCPInstallerBuilder user() {

            // Uses the class defaults for both user and password.
            return user(DEFAULT_USER, DEFAULT_PASSWORD);
        }

        /**
         * Set user and password
         * 
         * @return Builder with given user and password set
         */
        public HCPInstallerBuilder user(String username, String password) {

            this.username = username;
            this.password = password;
            return this;
        }

        /**
         * Build the installer object with any specifications
         * 
         * @return Built installer
         */
        public HCPInstaller build() {
            // The builder's list reference is shared with the installer, not copied, so later
            // changes to that list show up in the installer.
            return new HCPInstaller(this);
        }

    }

}
