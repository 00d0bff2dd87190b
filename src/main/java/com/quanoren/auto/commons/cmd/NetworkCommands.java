/*
 * Network control for nodes: stopping and starting the sshd_be systemd unit, bringing interfaces
 * down and up with ip link, running a command on one node by ssh from another, and reading
 * hostnames and the local front-end IP. Commands go through AbstractCommands to RunCommand, so a
 * failing command raises unless raiseOnError is false.
 */
package com.quanoren.auto.commons.cmd;

import com.quanoren.auto.commons.os.AosNetworkConfig;
import com.quanoren.auto.commons.os.systemd.SystemCtl;
import com.quanoren.auto.commons.os.systemd.SystemdUnit;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class NetworkCommands extends AbstractCommands {
	public static final String HOSTNAME = "hostname";

	/**
	 * Unit passed to SystemCtl by shutdownBESshd and startupBESshd.
	 */
	public static final SystemdUnit SSHD_BE = SystemdUnit.getInstance("sshd_be", SystemdUnit.UnitType.SERVICE);

	public static final String IPLINK = "ip link set";
	public static final String IPDOWN = "ip link set %s down";
	public static final String IPUP = "ip link set %s up";
	public static final String ETH0 = "eth0";
	public static final String ETH1 = "eth1";

	public static final String BACKEND_SSH = "ssh -i /home/install/.ssh/id_dsa";
	public static final String LOCALHOST = "localhost";

	public static void shutdownBESshd(String node) throws IOException {
		SystemCtl.stop(node, SSHD_BE);
	}

	public static void startupBESshd(String node) throws IOException {
		SystemCtl.start(node, SSHD_BE);
	}

	/**
	 * The interface is already down when this returns; use the context in try-with-resources so
	 * close brings it back up, e.g. eth1 runs ip link set eth1 down on node.
	 */
	public static NetworkDownContext shutdownNetworkInterface(String node, String interfaceName) throws IOException {
		return new NetworkDownContext(node, interfaceName);
	}

	public static class NetworkDownContext implements AutoCloseable {
		private final String node;
		private final String interfaceName;

		/**
		 * If the down command fails the constructor throws, no context exists, and nothing will
		 * bring the interface up.
		 */
		private NetworkDownContext(String node, String interfaceName) throws IOException {
			this.node = node;
			this.interfaceName = interfaceName;

			String cmd = String.format(IPDOWN, interfaceName);
			runRemoteCommand(node, cmd);
		}

		@Override
		public void close() throws IOException {
			// Runs ip link set with the stored interface and up on the node given at creation.
			startupNetworkInterface(this.node, this.interfaceName);
		}
	}


	public static void startupNetworkInterface(String node, String interfaceName) throws IOException {
		String cmd = String.format(IPUP, interfaceName);
		runRemoteCommand(node, cmd);
	}

	public static void shutdownEth0ViaBackend(String sourceNode, String targetBENode)
			throws IOException, InterruptedException, TimeoutException {
		String downCmd = String.format("ifdown %s", ETH0);
		// Runs ifdown eth0 on targetBENode, reached by ssh from sourceNode, and raises on error.
		runCommandViaBackend(sourceNode, targetBENode, downCmd, true);
	}

	public static void startupEth0ViaBackend(String sourceNode, String targetBENode) throws IOException {
		String upCmd = String.format("ifup %s", ETH0);
		runCommandViaBackend(sourceNode, targetBENode, upCmd, true);
	}

	public static String runCommandViaBackend(String sourceNode, String targetBENode, String cmd, boolean raiseOnError)
			throws IOException {
		// With sourceNode A, targetBENode B and cmd ifup eth0, node A runs ssh -i
		// /home/install/.ssh/id_dsa B 'ifup eth0'; cmd must contain no single quote, since it is
		// wrapped in single quotes.
		String finalCmd = BACKEND_SSH + " " + targetBENode + " '" + cmd + "'";
		return runRemoteCommand(sourceNode, finalCmd, raiseOnError);
	}

	public static String getSystemHostname(String nodeIP) throws IOException {
		// Runs the hostname command on the node with the default timeout, raising on error.
		return RunCommand.runRemoteCmd(nodeIP, HOSTNAME, true, TIMEOUT);
	}

	public static String getLocalIP() throws IOException {
		// Reads the front-end IP from the AosNetworkConfig built for localhost.
		return new AosNetworkConfig(LOCALHOST).getFrontEndIP();
	}
}
