package com.quanoren.auto.commons.infrastructure.pxebin;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Builds and runs an arc_install.py command line:
 * <pre>
 arc_install.py [-r] [-e] [-f] [-t TIMEOUT] cluster_name build_name

 -r		reboot during the install
 -e		raise an error if there are errors
 -f		force the install
 -t TIMEOUT		timeout in seconds
 </pre>
 */
public class ArcInstall extends GrinderClientScripts {


    private static final String PATH = PXEBIN_PATH + "arc_install.py";
    private static final String REBOOT = " -r";
    private static final String TIMEOUT_OPTION = " -t";
    private static final String RAISE_ERROR = " -e";
    private static final String FORCE = " -f";

    private boolean reboot;
    private boolean raiseError;
    private boolean force;

    private String clusterName;
    private String version;


    public ArcInstall(ArcInstallBuilder builder) {
        this.reboot = builder.reboot;
        this.raiseError = builder.raiseError;
        this.force = builder.force;
        // timeout is the inherited field; a builder that never calls timeout keeps the ten minute
        // default.
        if (builder.timeout > 0) {
            this.timeout = builder.timeout;
        }
        this.clusterName = builder.clusterName;
        this.version = builder.version;
    }

    @Override
    public String constructCmd() {
        StringBuilder sb = new StringBuilder(PATH);
        if (reboot)
            sb.append(REBOOT);
        if (raiseError)
            sb.append(RAISE_ERROR);
        if (force)
            sb.append(FORCE);
        // The timeout, the builder's or the ten minute default, goes out as -t and is also the
        // command timeout of run.
        if (timeout > 0)
            sb.append(TIMEOUT_OPTION + " " + timeout);

        // Cluster name and version are positional and must come after all flags; a null value is
        // appended as the text "null".
        sb.append(" " + clusterName);
        sb.append(" " + version);

        return sb.toString();
    }


    @Override
    public String run() throws InterruptedException, IOException, TimeoutException {
        String cmd = constructCmd();
        // Same as the inherited run; the flag true and this.timeout are passed unchanged to
        // runSystemCommand.
        return runSystemCommand(cmd, true, this.timeout);
    }

    public static class ArcInstallBuilder {
        private boolean reboot;
        private boolean raiseError;
        private boolean force;
        private int timeout;
        private String clusterName;
        private String version;


        /**
         * Cluster name and version are required positional arguments, so they are taken here; all
         * flags default to off.
         */
        public ArcInstallBuilder(String clusterName, String version) {
            this.clusterName = clusterName;
            this.version = version;
        }

        public ArcInstallBuilder reboot() {
            this.reboot = true;
            return this;
        }

        public ArcInstallBuilder raiseError() {
            this.raiseError = true;
            return this;
        }

        public ArcInstallBuilder force() {
            this.force = true;
            return this;
        }

        /**
         * Seconds; values of zero or less keep the ten minute default.
         */
        public ArcInstallBuilder timeout(int timeoutVal) {
            this.timeout = timeoutVal;
            return this;
        }

        public ArcInstall build() {
            return new ArcInstall(this);
        }
    }
}
