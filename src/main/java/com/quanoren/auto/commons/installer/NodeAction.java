/*
 * Names the steps of a node install; each constant carries a display name that toString returns in
 * place of the constant name.
 */
package com.quanoren.auto.commons.installer;

public enum NodeAction {

	PREP_DB("PrepDatabase"),
	UPDATE_CLUSTER_CFG("UpdateClusterConfig"),
	DISABLE_INFO_TTY("DisableInfoTTY"),
	REMOVE_CRYPT_DEVICES("RemoveCryptDevices"),
	SHUTDOWN_AW("ShutdownAnywhere"),
	UNMOUNT_DISKS("UnmountDisks"),
	SETUP_ROLLBACK("SetupRollback"),

	INSTALL_NEW_OS("InstallNewOS"),

	COPY_CONFIGS("CopyConfigs"),
	ENTER_CHROOT("EnterChroot"),

	UNINSTALL_AW("UninstallAnywhere"),

	INSTALL_AW_FILES("InstallAnywhereFiles"),

	INSTALL_SYSD_UNITS("InstallSystemdUnits"),
	INSTALL_CRON_FILES("InstallCronFiles"),
	
	SET_INSTALL_MENU("SetInstallMenu"),

	NODE_CONFIGURE("NodeConfigure"),
	SET_DISK_POLICIES("SetDiskPolicies"),
	FORMAT_DRIVES("FormatDrives"),
	SETUP_DISKS("SetupDisks"),
	CONFIG_HA("ConfigHA"),
	CONFIG_HA_RECOVERY("ConfigHARecovery"),
	CONFIGURE_DB("ConfigureDataBase"),
	UPGRADE_SETUP_DB("UpgradeSetupDataBase"),
	CONFIGURE_TOMCAT("ConfigureTomcat"),

	CONFIGURE_CLUSTER_RESOURCE_MGR("ConfigureClusterResourceManager"),
	USER_CFG("UserConfiguration"),
	ENABLE_KDUMP("EnableKdump"),

	POSTPATCH("PostPatch"),
	CLEANUP_TMP("CleanUpTmp"),
	FINALIZE_INSTALL("FinalizeInstall"),

	UPDATE_GRUB("UpdateGrub"),

	CLEAN_DB("CleanDatabase"),
	UPDATE_CONFIGS("UpdateConfigs");

	private String name;
	/**
	 * toString returns this stored name, so INSTALL_NEW_OS prints as InstallNewOS, while name()
	 * still returns INSTALL_NEW_OS; the two strings differ for every constant.
	 */
	NodeAction(String name){ this.name = name; }
	@Override
	public String toString() { return this.name; }
}
