/*
 * Builds a klist command from flags and an optional keytab path set on KlistBuilder, then runs it
 * on a remote node and returns its output.
 */
package com.quanoren.auto.commons.os.commands;

import com.quanoren.auto.commons.cmd.AbstractCommands;

import java.io.IOException;

public class Klist extends AbstractCommands {

	private static final String CMD = "klist";
	private static final String E_TYPE = " -e";
	private static final String E_KEY = " -K";
	private static final String TIMESTAMPS = " -t";
	private static final String KEYS = " -k ";
	private String keyTabFile;
	private boolean encryptionType;
	private boolean encryptionKey;
	private boolean timestamps;

	public Klist(KlistBuilder builder) {
		this.keyTabFile = builder.keyTabFile;
		this.encryptionKey = builder.encryptionKey;
		this.encryptionType = builder.encryptionType;
		this.timestamps = builder.timestamps;
	}

	public String constructCmd() {
		StringBuilder builder = new StringBuilder(CMD);

		// Options are appended as -K, -t, -e whatever the builder call order; all three with
		// keytab "/k" gives "klist -K -t -e -k /k".
		if (encryptionKey) {
			builder.append(E_KEY);
		}

		if (timestamps) {
			builder.append(TIMESTAMPS);
		}

		if (encryptionType) {
			builder.append(E_TYPE);
		}

		// KEYS carries its own trailing space, so the path follows it directly; without a keytab,
		// no -k is added.
		if (keyTabFile != null) {
			builder.append(KEYS).append(keyTabFile);
		}

		return builder.toString();
	}

	/**
	 * Overloads the inherited two-argument runRemoteCommand with a one-argument form that supplies
	 * the built command line.
	 */
	public String runRemoteCommand(String node) throws IOException {
		return runRemoteCommand(node, constructCmd());
	}

	public static class KlistBuilder {

		private String keyTabFile;
		private boolean encryptionType;
		private boolean encryptionKey;
		private boolean timestamps;

		public KlistBuilder listKeysInKeyTab(String keyTabFile) {
			this.keyTabFile = keyTabFile;
			return this;
		}

		public KlistBuilder encryptionType() {
			this.encryptionType = true;
			return this;
		}

		public KlistBuilder encryptionKey() {
			this.encryptionKey = true;
			return this;
		}

		public KlistBuilder timestamp() {
			this.timestamps = true;
			return this;
		}

		public Klist build() {
			return new Klist(this);
		}

	}
}
