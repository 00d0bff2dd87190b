/*
 * Builds a date command from an optional output format and an optional value to set, then runs it
 * locally, on a remote node, or on a remote node as a given user, and trims the output.
 * DateBuilder collects both values, and the command copies them once when it is constructed.
 */
package com.quanoren.auto.commons.os.commands;

import com.quanoren.auto.commons.cmd.AbstractCommands;
import com.quanoren.auto.commons.cmd.RunCommand;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class DateCmd extends AbstractCommands {

	private static final String cmdName = "date";
	/**
	 * The format is appended directly after this prefix, so a format of "%a" gives "date +%a".
	 */
	private static final String FORMAT = " +";
	private String format;
	private final String set;

	public enum DateCmdFormat {
		ABREV_WEEKDAY("a"), ABREV_MONTH("b"), DATE("D"), DAY_OF_MONTH("d"), SECONDS_SINCE(
				"s"), SECOND("S");

		private String representation;

		DateCmdFormat(final String letter) {
			this.representation = "%" + letter;
		}

		public String getRepresentation() {
			return this.representation;
		}
	};

	public DateCmd(DateBuilder builder) {
		this.format = builder.format;
		this.set = builder.set;
	}

	public String constructCmd() {
		StringBuilder builder = new StringBuilder(cmdName);
		if (format != null) {
			builder.append(FORMAT).append(format);
		}
		// With both parts present, for example format "%s" and set value "X", the result is "date
		// +%s X".
		if (settingTime()) {
			builder.append(" ").append(set);
		}
		return builder.toString();
	}

	private boolean settingTime() {
		return this.set != null;
	}

	public String run() throws IOException, InterruptedException,
			TimeoutException {
		// Each run form passes the negation of settingTime(), so the flag given to the runner
		// differs between reading and setting.
		return runSystemCommand(constructCmd(), !settingTime()).trim();
	}

	public String run(final String nodeIP) throws IOException {
		return runRemoteCommand(nodeIP, constructCmd(), !settingTime()).trim();
	}

	public String run(final String user, final String nodeIP)
			throws IOException {
		return RunCommand.runRemoteCmdAsUser(user, nodeIP, constructCmd(),
				!settingTime(), TIMEOUT).trim();
	}

	public static class DateBuilder {

		private String format;
		private String set;

		public DateBuilder() {
		}

		public DateBuilder format(String format) {
			this.format = format;
			return this;
		}

		public DateBuilder set(String set) {
			this.set = set;
			return this;
		}

		public DateCmd build() {
			return new DateCmd(this);
		}
	}
}
