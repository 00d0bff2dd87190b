/*
 * Static helpers that subclasses use to run a command on a remote node, locally, or through a
 * shell; every method delegates to RunCommand. Shorter overloads set raiseOnError to true and the
 * timeout to TIMEOUT seconds. The streaming methods copy output to another stream as it arrives
 * and also return all of it as text.
 */
package com.quanoren.auto.commons.cmd;

import com.quanoren.auto.commons.util.logging.BaseLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

public class AbstractCommands {
	/**
	 * Default timeout in seconds for every overload that omits one; MultiNodeCommand uses it as
	 * its default too.
	 */
	public static final int TIMEOUT = 60; // secs

	protected static String runRemoteCommand(String nodeIP, String cmd) throws IOException {
		return runRemoteCommand(nodeIP, cmd, true, TIMEOUT);
	}

	protected static String runRemoteCommand(String nodeIP, String cmd, boolean raiseOnError) throws IOException {
		return runRemoteCommand(nodeIP, cmd, raiseOnError, TIMEOUT);
	}

	protected static String runRemoteCommand(String nodeIP, String cmd, boolean raiseOnError, int timeout)
			throws IOException {
		return RunCommand.runRemoteCmd(nodeIP, cmd, raiseOnError, timeout);
	}

	protected static String runSystemCommand(String cmd) throws InterruptedException, IOException, TimeoutException {
		return runSystemCommand(cmd, true);
	}

	protected static String runSystemCommand(String cmd, boolean raiseOnError)
			throws InterruptedException, IOException, TimeoutException {
		return runSystemCommand(cmd, raiseOnError, TIMEOUT);
	}

	protected static String runSystemCommand(String cmd, boolean raiseOnError, int timeout)
			throws InterruptedException, IOException, TimeoutException {
		return RunCommand.runSystemCmd(cmd, raiseOnError, timeout);
	}

	protected static String runShellCommand(String cmd, boolean raiseOnError)
			throws IOException, TimeoutException, InterruptedException {
		return runShellCommand(cmd, raiseOnError, TIMEOUT);
	}

	protected static String runShellCommand(String cmd, boolean raiseOnError, int timeout)
			throws IOException, TimeoutException, InterruptedException {
		return RunCommand.runShellCmd(cmd, raiseOnError, timeout);
	}

	protected static String streamOutputToLog(String cmd, boolean raiseOnError, int timeoutSec)
			throws IOException, TimeoutException, InterruptedException {
		// Output goes to the active logger at FINE while the command runs, and the full text is
		// still returned.
		OutputStream stream = BaseLogger.getActiveLogger().getOutputStream(Level.FINE);

		return streamOutputToStream(cmd, stream, raiseOnError, timeoutSec);
	}

	protected static String streamOutputToStream(String cmd, OutputStream stream, boolean raiseOnError, int timeoutSec)
			throws IOException, TimeoutException, InterruptedException {
		// Holds every output byte so the complete output can be returned once the command call
		// ends.
		final ByteArrayOutputStream writer = new ByteArrayOutputStream();

		// Tee stream: each byte goes to the byte buffer and to the given stream; the buffer is
		// decoded as a whole, so multi-byte characters stay whole.
		OutputStream toString = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				// The buffer is written first, so a byte that fails to reach the given stream is
				// already buffered when the exception propagates.
				writer.write(b);
				stream.write(b);
			}
		};

		RunCommand.streamSystemCmdOutput(cmd, toString, raiseOnError, timeoutSec);
		// Decodes the collected bytes with the platform default charset.
		return writer.toString();
	}
}
