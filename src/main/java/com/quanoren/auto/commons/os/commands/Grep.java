/*
 * Assembles a grep command line from options chosen on GrepBuilder and runs it locally through the
 * shell runner or on a remote node, returning the matched lines as one string. The builder's
 * values are copied into the command once, at construction. constructCmd then appends each enabled
 * option in a fixed order, followed by the quoted search string and the file name. The
 * raiseOnError setting is forwarded to whichever runner is used.
 */
package com.quanoren.auto.commons.os.commands;

import com.quanoren.auto.commons.cmd.AbstractCommands;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class Grep extends AbstractCommands {

	private static final String GREP = "grep";

	// All the 'grep' specific options
	private static final String REGEX = " -e";
	private static final String BINARY_AS_TEXT = " -a";
	private static final String SUPPRESS_PREFIX = " -h";
	private static final String SUPPRESS_FILE_EXIST_ERR = " -s";
	private static final String INVERT_MATCH = " -v";
	private static final String MAX_MATCH_COUNT = " -m";
	private static final String NUM_TRAILING_LINES = " -A";
	private static final String NUM_LEADING_LINES = " -B";

	// Grep behaviour
	private boolean suppressFileNamePrefix;
	private boolean suppressFileExistErr;
	private boolean invertMatch;
	private boolean regex;
	private boolean binaryAsText;
	/**
	 * Set from the builder, where it starts true; it is the only setting that both run methods
	 * pass to the runner.
	 */
	private final boolean raiseOnError;

	// Grep value setters
	private int maxMatchCount;
	private int numTrailingLines;
	private int numLeadingLines;

	private String searchString;
	private String fileName;

	public Grep(GrepBuilder builder) {
		this.regex = builder.regex;
		this.suppressFileNamePrefix = builder.suppressFileNamePrefix;
		this.suppressFileExistErr = builder.suppressFileExistErr;
		this.invertMatch = builder.invertMatch;
		this.maxMatchCount = builder.maxMatchCount;
		this.numTrailingLines = builder.numTrailingLines;
		this.numLeadingLines = builder.numLeadingLines;
		this.binaryAsText = builder.binaryAsText;
		this.searchString = builder.searchString;
		this.fileName = builder.fileName;
		this.raiseOnError = builder.raiseOnError;
	}

	public String constructCmd() {
		StringBuilder cmd = new StringBuilder(GREP);

		// Options are appended in this fixed order, whatever order the builder methods were called
		// in.
		if (this.suppressFileNamePrefix)
			cmd.append(SUPPRESS_PREFIX);
		if (this.suppressFileExistErr)
			cmd.append(SUPPRESS_FILE_EXIST_ERR);
		if (this.invertMatch)
			cmd.append(INVERT_MATCH);
		// A count is emitted only when it is positive, so zero or a negative value leaves the
		// option out; for example, maxMatchCount 3 appends " -m 3".
		if (this.maxMatchCount > 0)
			cmd.append(MAX_MATCH_COUNT).append(
					String.format(" %d", this.maxMatchCount));
		if (this.numTrailingLines > 0)
			cmd.append(NUM_TRAILING_LINES).append(
					String.format(" %d", this.numTrailingLines));
		if (this.numLeadingLines > 0)
			cmd.append(NUM_LEADING_LINES).append(
					String.format(" %d", this.numLeadingLines));
		if (this.binaryAsText)
			cmd.append(BINARY_AS_TEXT);
		// -e is the last option appended, so it sits directly before the search string, and grep
		// takes that string as the pattern even if it starts with a dash.
		if (this.regex)
			cmd.append(REGEX);

		// Double quotes keep a string with spaces as one argument; for example, search "a b" on
		// file "/x" with suppressNamePrefix gives grep -h "a b" /x.
		if (this.searchString != null)
			cmd.append(" \"").append(this.searchString).append("\"");
		if (this.fileName != null)
			cmd.append(" ").append(this.fileName);

		return cmd.toString();
	}

	/**
	 * Returned string should be parsed to get the more info about specific
	 * line(s)
	 * 
	 * @return the complete line(s) that matched grep
	 * 
	 * @throws InterruptedException
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public String run() throws InterruptedException, IOException,
			TimeoutException {
		// The local form goes through the shell runner and passes the raiseOnError setting to it.
		return runShellCommand(constructCmd(), this.raiseOnError);
	}

	public String run(final String nodeIP) throws IOException {
		return runRemoteCommand(nodeIP, constructCmd(), this.raiseOnError);
	}

	/**
	 * Configures and creates the Grep class
	 */
	public static class GrepBuilder {

		private boolean suppressFileNamePrefix;
		private boolean suppressFileExistErr;
		private boolean invertMatch;
		private boolean regex;
		private boolean binaryAsText;
		/**
		 * This starts as true, and only setRaiseOnError changes it.
		 */
		private boolean raiseOnError = true;

		private int maxMatchCount;
		private int numTrailingLines;
		private int numLeadingLines;
		private String searchString;
		private String fileName;

		/**
		 * These are the only inputs the constructor takes; either one may still be null, and
		 * constructCmd then leaves it out.
		 */
		public GrepBuilder(String searchString, String fileName) {
			this.searchString = searchString;
			this.fileName = fileName;
		}

		public GrepBuilder suppressNamePrefix() {
			this.suppressFileNamePrefix = true;
			return this;
		}

		public GrepBuilder suppressFileExistErr() {
			this.suppressFileExistErr = true;
			return this;
		}

		public GrepBuilder regex() {
			this.regex = true;
			return this;
		}

		public GrepBuilder invertMatch() {
			this.invertMatch = true;
			return this;
		}

		/**
		 * Any value is accepted here, including zero or a negative number; constructCmd later
		 * omits such values.
		 */
		public GrepBuilder maxMatchCount(int count) {
			this.maxMatchCount = count;
			return this;
		}

		public GrepBuilder numTrailingLines(int count) {
			this.numTrailingLines = count;
			return this;
		}

		public GrepBuilder numLeadingLines(final int count) {
			this.numLeadingLines = count;
			return this;
		}

		public GrepBuilder matchBinaryAsText() {
			this.binaryAsText = true;
			return this;
		}
		
		public GrepBuilder setRaiseOnError(final boolean raiseOnError) {
			this.raiseOnError = raiseOnError;
			return this;
		}

		public Grep build() {
			return new Grep(this);
		}
	}
}
