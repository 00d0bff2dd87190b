/*
 * Sets and reads the JVM-wide java.security.krb5.conf system property, which names the Kerberos
 * configuration file.
 */
package com.quanoren.auto.commons.activedirectory;

public class Kerberos {
	private static final String krb5ConfProperty = "java.security.krb5.conf";

	public static void setKrb5Conf(String path) {
		System.setProperty(krb5ConfProperty, path);
	}

	public static String getkrb5Conf() {
		return System.getProperty(krb5ConfProperty);
	}
}
