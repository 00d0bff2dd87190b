/*
 * Helpers for files and directories on remote nodes, run as shell commands through
 * AbstractCommands, plus scp copies in both directions built with Scp.ScpBuilder and a few local
 * operations. Remote paths go through quote so spaces and shell characters reach the command
 * intact. Remote calls raise on a failing command unless noted.
 */
package com.quanoren.auto.commons.cmd;

import com.quanoren.auto.commons.os.commands.Scp;
import com.quanoren.auto.commons.util.logging.HDSLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.TimeoutException;

public class FileSystemCommands extends AbstractCommands {
	public static void removeRemoteFile(String nodeIP, Path filePath) throws IOException {
		// Checking first turns a missing file into a no-op instead of a failing rm; the check and
		// the removal are two separate remote calls.
		if (remoteFileExists(nodeIP, filePath)) {
			String deleteFile = "rm " + quote(filePath);
			runRemoteCommand(nodeIP, deleteFile);
		}
	}
	
	public static void removeRemoteDirectory(String nodeIP, Path directory) throws IOException {
		// The -f flag makes a missing directory no error.
		String deleteCmd = "rm -rf " +  quote(directory);
		runRemoteCommand(nodeIP, deleteCmd);
	}

	public static void cleanRemoteDirectory(String nodeIP, Path directory) throws IOException {
		// The second and third globs match the hidden files, which the first one leaves out.
		String dir = quote(directory);
		String cleanCmd = "rm -rf " +  dir + "/* " + dir + "/.[!.]* " + dir + "/..?*";
		runRemoteCommand(nodeIP, cleanCmd);
	}
	
	public static void copyFileToRemote(String nodeIP, Path source, Path dest) throws InterruptedException, IOException, TimeoutException {
		Scp scp = new Scp.ScpBuilder().localSource(source).remoteTarget(nodeIP, dest).build();
		scp.run();
	}

	public static void copyFileToRemote(String userName, String nodeIP, Path source, Path dest)
			throws InterruptedException, IOException, TimeoutException {
		Scp scp = new Scp.ScpBuilder().localSource(source).remoteTarget(userName, nodeIP, dest).build();
		scp.run();
	}

	public static void copyRemotePath(String nodeIP, Path source, Path dest) throws InterruptedException, IOException, TimeoutException {
		HDSLog.getActiveLogger().info("scp'ing %s to %s", source.toString(), dest.toString());
		// Recursive, so source may be a directory on the node, copied into the local dest.
		Scp.ScpBuilder sb = new Scp.ScpBuilder()
								.recursive()
								.remoteSource(nodeIP, source)
								.localTarget(dest);
		Scp scp = sb.build();
		scp.run();
	}

	public static void copyRemotePath(String userName, String nodeIP, Path source, Path dest)
			throws InterruptedException, IOException, TimeoutException {
		HDSLog.getActiveLogger().info("scp'ing %s to %s", source.toString(), dest.toString());
		Scp.ScpBuilder sb = new Scp.ScpBuilder().recursive().remoteSource(userName, nodeIP, source).localTarget(dest);
		Scp scp = sb.build();
		scp.run();
	}

	public static String getRemoteFileContents(String nodeIP, Path path) throws IOException {
		return runRemoteCommand(nodeIP, "cat " + quote(path));
	}

	public static void setRemoteFileContents(String nodeIP, Path path, String contents) throws IOException {
		// Escape single quotes so the contents stay inside the quoted echo argument; null contents
		// write no text
		String quoted = contents == null ? "" : contents.replace("'", "'\\''");
		runRemoteCommand(nodeIP, String.format("echo '%s' > %s", quoted, quote(path)));
	}
	
	public static void moveRemoteFile(String nodeIP, Path path, Path newPath) throws IOException {
		String mvCmd = String.format("mv %s %s", quote(path), quote(newPath));
		runRemoteCommand(nodeIP, mvCmd);
	}

	public static boolean remoteFileExists(String nodeIP, Path path) throws IOException {
		return remoteExists(nodeIP, path, true);
	}

	public static boolean remoteDirExists(String nodeIP, Path path) throws IOException {
		return remoteExists(nodeIP, path, false);
	}
	
	private static boolean remoteExists(String nodeIP, Path path, boolean isFile) throws IOException {
		String type = "f";
		if(!isFile) {
			type = "d";
		}
		// With type d and /var/log this runs if [ -d '/var/log' ] ...; -f holds only for regular
		// files, so remoteFileExists is false for a directory.
		String cmd = String.format("if [ -%s '%s' ]; then echo 'true'; else echo 'false'; fi", type, path.toString());
		// Only the first output line counts; parseBoolean gives false for any text other than true
		// in any letter case.
		return Boolean.parseBoolean(runRemoteCommand(nodeIP, cmd).split("\n")[0]);
	}

	public static void copy(String src, String dest) throws InterruptedException, IOException, TimeoutException {
		// Unlike the remote methods, src and dest are inserted as given without quoting.
		String cmd = String.format("cp %s %s", src, dest);
		runSystemCommand(cmd);
	}
	
	public static void createDirIfNotExists(Path path) {
		File dir = new File(path.toString());
		if(!dir.exists()) {
			// mkdirs also creates every missing parent directory.
			dir.mkdirs();
		}
	}

	public static void createRemoteDir(Path path, String ip) {
		try {
			// Uses a 30 second timeout; -p makes an existing directory no error.
			RunCommand.runRemoteCmd(ip, "mkdir -p " + quote(path), true, 30);
		} catch (IOException e) {
			// A failure is only logged, so callers receive no exception.
			HDSLog.getActiveLogger().severe("Failed mkdir");
		}
	}

	public static void createEmptyRemoteFile(String nodeIP, Path path) throws IOException {
		String cmd = "touch " + quote(path);
		runRemoteCommand(nodeIP, cmd);
	}
	
	public static void removeDirectory(Path directory) throws IOException, InterruptedException, TimeoutException {
		String deleteCmd = "rm -rf " +  quote(directory);
		runSystemCommand(deleteCmd);
	}

	public static boolean exists(Path path) {
		File obj = new File(path.toString());
		return obj.exists();
	}

	/**
	 * Single-quotes a path for the shell, so that spaces and shell characters stay in the path.
	 */
	private static String quote(Path path) {
		// For /tmp/it's this yields '/tmp/it'\''s': the quote is closed, an escaped quote added,
		// and quoting reopened.
		return "'" + path.toString().replace("'", "'\\''") + "'";
	}

}
