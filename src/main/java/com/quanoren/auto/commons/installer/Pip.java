package com.quanoren.auto.commons.installer;

import com.google.common.base.Joiner;
import com.quanoren.auto.commons.cmd.FileSystemCommands;
import com.quanoren.auto.commons.cmd.NetworkCommands;
import com.quanoren.auto.commons.cmd.RunCommand;
import com.quanoren.auto.commons.installer.hcp.HCPBranch;
import com.quanoren.auto.commons.os.commands.Ls;
import com.quanoren.auto.commons.util.http.UriUtils;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.TimeoutException;

public final class Pip {

    private static final String PIP_INSTALL = "pip install";

    private static final String PIP_INDEX_OPT = "--index-url";
    private static final String PIP_INDEX_URI = "http://pypi/simple";

    private static final String PIP_CACHE_DIR = "/var/tmp";
    private static final String PIP_DOWNLOAD_CACHE = "--download-cache";
    private static final String PIP_BUILD = "--build";

    private static final String PIP_BUILD_DIR = "/var/tmp";

    /**
     * Locate the desired package version from the python package repository and install it onto the local infrastructure.
     * @param packageName name of package and version to install
     */
    public static void install(String packageName) throws InterruptedException, IOException, TimeoutException {
        // Old cached copies matching the name are removed first so pip does not reuse a stale
        // download or build.
        removeOldPackage(packageName);
        // skipNulls drops a null packageName instead of printing "null"; the index option is
        // joined as a single token with "=".
        String pipCommand = Joiner.on(" ").skipNulls().join(PIP_INSTALL,
                packageName,
                PIP_INDEX_OPT + "=" + PIP_INDEX_URI,
                PIP_DOWNLOAD_CACHE,
                PIP_CACHE_DIR,
                PIP_BUILD,
                PIP_BUILD_DIR);
        // The pip command is given 60 seconds.
        RunCommand.runSystemCmd(pipCommand, true, 60);
    }

    public static void removeOldPackage(String packageSuffix) throws IOException, InterruptedException, TimeoutException {
        String localNode = NetworkCommands.getLocalIP();
        String directoryName = UriUtils.joinPathComponents(PIP_CACHE_DIR, "*" + packageSuffix);
        String[] out = new Ls.LsBuilder(directoryName)
                .listDirEntries()
                .build().run(localNode, false);
        for (String path : out) {
            // Every matching path is removed, so a short suffix can delete unrelated directories.
            FileSystemCommands.removeDirectory(Paths.get(path));
        }
    }

    /**
     * Locate the most appropriate automation related packages from the python package repository and install them onto the local infrastructure.
     * @param hcpBranch version in use for installation.
     */
    public static void installHCPAutomation(String hcpBranch) throws InterruptedException, IOException, TimeoutException {
        final String branch = determineBranch(hcpBranch);
        // All three packages install from the same branch prefix, in this order.
        Pip.install(branch + "-python-product");
        Pip.install(branch + "-python-lib");
        Pip.install(branch + "-python-third-party");
    }

    // if branch is lower then 7.2, the choice is to use the 7.2 package,
    // otherwise use the branch specific package.
    private static String determineBranch(String hcpBranch) {
        HCPBranch branch = HCPBranch.infer(hcpBranch);
        // Branches ordered before GA_72 are raised to GA_72, as no older package is used.
        if (branch.compareTo(HCPBranch.GA_72) < 0) {
            branch = HCPBranch.GA_72;
        }
        return branch.toString();
    }

}
