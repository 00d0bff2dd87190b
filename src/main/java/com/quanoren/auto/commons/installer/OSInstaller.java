/*
 * Installs an OS version on a cluster by running arc_install.py with -e and -r, returning whatever
 * the command run returns.
 */
package com.quanoren.auto.commons.installer;

import com.quanoren.auto.commons.infrastructure.pxebin.ArcInstall;
import com.quanoren.auto.commons.util.logging.HDSLog;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class OSInstaller {

    public static String generalOSInstall(String clusterName, String version) throws InterruptedException, IOException, TimeoutException {
        HDSLog.getActiveLogger().info("Installing os %s", version);

        // No timeout is set on the builder, so ArcInstall keeps the ten minute default for both -t
        // and the command timeout.
        ArcInstall.ArcInstallBuilder aiBuilder = new ArcInstall.ArcInstallBuilder(clusterName, version)
                .raiseError()
                .reboot();
        ArcInstall arcInstall = aiBuilder.build();
        return arcInstall.run();
    }
}
