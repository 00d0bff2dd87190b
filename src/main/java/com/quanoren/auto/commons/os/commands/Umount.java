/*
 * Builds an umount command for one mount point and runs it through the inherited shell runner. It
 * passes on the caller's raiseOnError choice and returns the output. The Builder takes the mount
 * point in its constructor, and build copies it into the Umount.
 */
package com.quanoren.auto.commons.os.commands;

import com.quanoren.auto.commons.cmd.AbstractCommands;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class Umount extends AbstractCommands {

    private static final String UMOUNT = "umount";

    private String mountPoint;

    public Umount(Builder builder) {
        this.mountPoint = builder.mountPoint;
    }

    /**
     * Example: mount point /mnt/x gives "umount /mnt/x". The value is appended as given, with no
     * quoting.
     */
    public String constructCmd() {
        StringBuilder sb = new StringBuilder(UMOUNT);
        sb.append(" ").append(mountPoint);
        return sb.toString();
    }

    public String run(boolean raiseOnError) throws InterruptedException, IOException, TimeoutException {
        return super.runShellCommand(constructCmd(), raiseOnError);
    }

    public static class Builder {

        private String mountPoint;

        /**
         * Constructs an umount builder.
         * @param mountPoint the mount point to umount
         */
        public Builder(String mountPoint) {
            this.mountPoint = mountPoint;
        }

        public Umount build() {
            return new Umount(this);
        }
    }
}
