/*
 * Builds a mount.cifs command that mounts a service at a local mount point, optionally with
 * username and password options, and runs it through the inherited shell runner. The Builder takes
 * the service and mount point in its constructor and the credentials through an optional call.
 * build copies these values into a MountCifs. constructCmd assembles the command string, and run
 * passes that string to runShellCommand with true and returns the output.
 */
package com.quanoren.auto.commons.os.commands;

import com.quanoren.auto.commons.cmd.AbstractCommands;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class MountCifs extends AbstractCommands {

    private static final String MOUNT_CIFS = "mount.cifs";
    private static final String OPTIONS_FLAG = " -o ";

    private static final String USERNAME_FIELD = "username";
    private static final String PASSWORD_FIELD = "password";

    private String service;
    private String mountPoint;
    private String username;
    private String password;

    public MountCifs(Builder builder) {
        service = builder.service;
        mountPoint = builder.mountPoint;
        username = builder.username;
        password = builder.password;
    }

    /**
     * Example: service //host/share, mount point /mnt/x and credentials u and p give "mount.cifs
     * //host/share /mnt/x  -o username=u,password=p". There are two spaces before -o because
     * OPTIONS_FLAG has its own leading space. Only a non-null username adds the options. The
     * password is appended whatever its value.
     */
    public String constructCmd() {
        StringBuilder sb = new StringBuilder(MOUNT_CIFS);
        sb.append(" ").append(service).append(" ").append(mountPoint);
        if (username != null) {
            sb.append(" ").append(OPTIONS_FLAG).append(USERNAME_FIELD).append("=").append(username);
            sb.append(",").append(PASSWORD_FIELD).append("=").append(password);
        }
        return sb.toString();
    }

    public String run() throws InterruptedException, IOException, TimeoutException {
        return super.runShellCommand(constructCmd(), true);
    }

    public static class Builder {
        private String service;
        private String mountPoint;
        private String username;
        private String password;

        /**
         * Constructs a mount cifs builder.
         * @param service the service to mount
         * @param mountPoint the mount point to use
         */
        public Builder(String service, String mountPoint) {
            this.service = service;
            this.mountPoint = mountPoint;
        }

        /**
         * Add credentials for the service.
         * @param username the username
         * @param password the password for the service
         * @return a Builder with credentials
         */
        public Builder credentials(String username, String password) {
            // Neither value is checked here, and constructCmd looks only at the username to decide
            // whether to add options.
            this.username = username;
            this.password = password;
            return this;
        }

        public MountCifs build() {
            return new MountCifs(this);
        }
    }
}
