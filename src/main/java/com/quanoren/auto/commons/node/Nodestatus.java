/*
 * Builds a nodestatus.py command line with an optional action and runs it on a remote node,
 * treating output that mentions Exception as failure. The nested builder picks create or collect,
 * and the static helpers run one action on each node in list order.
 */
package com.quanoren.auto.commons.node;

import com.quanoren.auto.commons.cmd.AbstractCommands;

import java.io.IOException;
import java.util.List;

/**
 * Class representing the nodestatus.py command, along with some basic convenience methods for
 * common tasks.
 * 
 * 
 */
public class Nodestatus extends AbstractCommands {

	private static final String CMD = "/opt/anywhere/sil/bin/nodestatus.py";
	private static final String CREATE = " create";
	private static final String COLLECT = " collect";
	private String action;
	private String arg;

	public Nodestatus(NodestatusBuilder builder) {
		this.action = builder.action;
		this.arg = builder.arg;
	}

	/**
	 * Each action string carries its own leading space, so a create action yields
	 * /opt/anywhere/sil/bin/nodestatus.py create, and with no action the bare script path is
	 * returned.
	 */
	public String constructCmd() {
		StringBuilder sb = new StringBuilder(CMD);

		if (this.action != null) {
			sb.append(action);
		}

		if (this.arg != null) {
			sb.append(this.arg);
		}
		return sb.toString();
	}

	public void run(String nodeIP) throws IOException {
		String cmd = constructCmd();
		// Output containing the word Exception anywhere becomes an IOException with the command
		// and output, and 120 is the timeout passed to the remote call.
		String output = runRemoteCommand(nodeIP, cmd, true, 120);
		if (output.contains("Exception")) {
			throw new IOException (String.format("Command '%s' failed with: %s", cmd, output));
		}
	}
	
	public static class NodestatusBuilder {
		private String action;
		private String arg;

		public NodestatusBuilder create() {
			this.action = CREATE;
			return this;
		}
		
		public NodestatusBuilder collect() {
			this.action = COLLECT;
			return this;
		}
		
		public Nodestatus build(){
			return new Nodestatus(this);
		}
	}

	/**
	 * Stops at the first node whose run throws, so later nodes are not touched.
	 */
	public static void createNodeStatus(List<String> nodeList) throws IOException{
		for (String nodeIP : nodeList) {
			new NodestatusBuilder().create().build().run(nodeIP);
		}
	}

	public static void collectNodeStatus(List<String> nodeList) throws IOException{
		for (String nodeIP : nodeList) {
			new NodestatusBuilder().collect().build().run(nodeIP);
		}
	}
}
