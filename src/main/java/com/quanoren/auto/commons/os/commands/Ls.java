/*
 * Builds an ls command for one path, optionally with -d, and runs it locally or on a remote node,
 * splitting the output into lines.
 */
package com.quanoren.auto.commons.os.commands;

import com.quanoren.auto.commons.cmd.AbstractCommands;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class Ls extends AbstractCommands {
	
	private static final String LS = "ls";
	private static final String LIST_DIR = " -d ";
	private String directoryName;
	private boolean listDir;

	public Ls(final LsBuilder builder) {
		
		directoryName = builder.directoryName;
		listDir = builder.listDir;
	}
	
	public String constructCmd() {
		
		final StringBuilder cmd = new StringBuilder(LS);

		// Both branches leave one space before the path, giving "ls -d /tmp" or "ls /tmp"; a null
		// path is appended as the text null.
		if (listDir) {
			cmd.append(LIST_DIR);
		} else {
			cmd.append(" ");
		}
		cmd.append(directoryName);
		return cmd.toString();		
	}
	
	public String[] run(final String nodeIP, final boolean raiseOnErr) throws IOException {
		
		final String output = runRemoteCommand(nodeIP, constructCmd(), raiseOnErr);
		
		// When the output is empty, the split returns a one-element array holding an empty string.
		return output.split("\n");
	}
	
	public String[] run() throws IOException, TimeoutException, InterruptedException {
		
		// The local form always passes true as the error flag, while the remote form lets the
		// caller choose.
		final String output = runShellCommand(constructCmd(), true);
		return output.split("\n");		
	}
	
	public static class LsBuilder {
		
		private String directoryName;
		private boolean listDir = false;
		
		public LsBuilder(final String dirName) {
			
			directoryName = dirName;
		}
		
		public LsBuilder listDirEntries() {
			
			listDir = true;
			return this;
		}
		
		public Ls build() {
			
			return new Ls(this);
		}
	}
}
