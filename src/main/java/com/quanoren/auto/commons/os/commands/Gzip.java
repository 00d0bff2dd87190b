/*
 * Builds a gzip command for one file, optionally with decompress and keep options, and runs it on
 * a remote node as a given user, ignoring the output.
 */
package com.quanoren.auto.commons.os.commands;

import com.quanoren.auto.commons.cmd.AbstractCommands;
import com.quanoren.auto.commons.cmd.RunCommand;

import java.io.IOException;

public class Gzip extends AbstractCommands {

	private static final String GZIP_CMD = "gzip";
	private final String fileName;
	private final String decompress;
	private final String keep;

	public static class GzipBuilder {

		final private String fileName;
		private String uncompress;
		private String keep;

		public GzipBuilder(final String fileName) {

			this.fileName = fileName;
		}
		
		public GzipBuilder uncompress() {

			this.uncompress = "-d";
			return this;
		}
		
		public GzipBuilder keep() {

			this.keep = "-k";
			return this;
		}
		
		public Gzip build() {
			
			return new Gzip(this);
		}
	}
	
	private String constructCmd() {
		
		final StringBuilder builder = new StringBuilder(GZIP_CMD);
		
		// A space is added here and buildArguments pads each option, so with both options the
		// command reads "gzip  -d  -k file", with doubled spaces.
		builder.append(" ").append(buildArguments());
		
		return builder.toString();
	}
	
	private String buildArguments() {
		
		final StringBuilder builder = new StringBuilder();
		
		if (decompress != null) {
			builder.append(" ").append(decompress).append(" ");
		}
		if (keep != null) {
			builder.append(" ").append(keep).append(" ");
		}
		builder.append(fileName);
		
		return builder.toString();		
	}
	
	private Gzip(final GzipBuilder builder) {
		
		fileName = builder.fileName;
		decompress = builder.uncompress;
		keep = builder.keep;
	}
	
	public void run(String user, String nodeIP) throws IOException {
		
		// The false flag and the fixed 5 are the runner's last two arguments; the returned output
		// is dropped, so failures surface only as exceptions.
		RunCommand.runRemoteCmdAsUser(user, nodeIP, constructCmd(), false, 5);
	}

}
