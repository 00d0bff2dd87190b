/*
 * Contract for installers: fetching and preparing a package, preparing a version, installing a
 * cluster, and installing an OS.
 */
package com.quanoren.auto.commons.installer;

public interface InstallerManager {

	void fetchAndPrepareInstallPackage() throws Exception;

	String prepareForInstall(String version) throws Exception;

	void install(String clusterName, boolean reboot, boolean errors, boolean force, String installVersion) throws Exception;

	void installOs(String source, boolean reboot) throws Exception;
}
