/*
 * Supplies a JAAS login configuration holding one Kerberos login entry under the name USER, and
 * can install it for the whole JVM. The constructor fills the map, and getAppConfigurationEntry
 * answers login-context lookups from it.
 */
package com.quanoren.auto.commons.activedirectory;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

public class LoginConfiguration extends Configuration {
	/**
	 * Outer key is the application name a login context asks for; the inner map holds that
	 * application's entries, keyed here by the same name.
	 */
	private volatile Map<String, Map<String, AppConfigurationEntry>> configuration = new HashMap<>();

	public final static String USER = "UserAppConfigurationEntry";

	public LoginConfiguration() {
		addUser();
	}

	private void addUser() {
		Map<String, String> options = new HashMap<>();
		// Krb5LoginModule reads no ticket cache, and storeKey keeps the principal's key in the
		// Subject's private credentials.
		options.put("useTicketCache", "false");
		options.put("storeKey", "true");
		options.put("debug", "false");
		AppConfigurationEntry jgss = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
				AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
		Map<String, AppConfigurationEntry> configs = new HashMap<>();
		configs.put(USER, jgss);
		configuration.put(USER, configs);
	}

	@Override
	public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
		Map<String, AppConfigurationEntry> items = configuration.get(name);
		if (items != null) {
			return items.values().toArray(new AppConfigurationEntry[0]);
		}
		// Any name other than USER gets null, meaning no entry exists for that application.
		return null;
	}

	/**
	 * Installs a new instance of this configuration as the global login configuration,
	 * replacing any existing one.
	 */
	public static void setLoginConfiguration() {
		LoginConfiguration securityConfiguration = new LoginConfiguration();
		// Replaces the global configuration, so it applies to every login context created after
		// this call.
		Configuration.setConfiguration(securityConfiguration);

	}

}
