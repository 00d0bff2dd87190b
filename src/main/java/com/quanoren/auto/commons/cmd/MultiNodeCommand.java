/*
 * Runs one command on several nodes at once and maps each node IP to that node's output. Each call
 * creates a fixed pool with one thread per listed node, submits a CommandRunner for each node,
 * shuts the pool down, waits up to timeout seconds, then collects every future's result. The same
 * timeout bounds each remote command and the pool wait.
 */
package com.quanoren.auto.commons.cmd;

import com.google.common.collect.Maps;
import com.quanoren.auto.commons.util.logging.HDSLog;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class MultiNodeCommand {	
	
	public static Map<String, String> runRemoteCommand(List<String> nodeIPs, String cmd) throws ExecutionException {
		return runRemoteCommand(nodeIPs, cmd, AbstractCommands.TIMEOUT);
	}
	public static Map<String, String> runRemoteCommand(List<String> nodeIPs, String cmd, int timeout) throws ExecutionException  {
		return runRemoteCommand(nodeIPs, cmd, timeout, true);
	}
	public static Map<String, String> runRemoteCommand(List<String> nodeIPs, String cmd, int timeout, boolean raiseOnError) throws ExecutionException  {
		return runRemoteCommandViaExecutor(nodeIPs, cmd, timeout, raiseOnError);
	}
	
	private static Map<String, String> runRemoteCommandViaExecutor(List<String> nodeIPs, String cmd, int timeout, boolean raiseOnError) throws ExecutionException  {
		Map<String, String> resultsMap = Maps.newHashMap();

		// An empty list gives a pool size of zero, for which newFixedThreadPool throws
		// IllegalArgumentException.
		ExecutorService exec = Executors.newFixedThreadPool(nodeIPs.size());
		Map<String, Future<String>> nodeToFutureMap = Maps.newHashMap();
		
		try {
			for (String nodeIP : nodeIPs) {
				CommandRunner runner = new CommandRunner(nodeIP, cmd, raiseOnError, timeout);
				Future<String> res = exec.submit(runner);
				// A repeated IP runs the command twice but keeps only the later future, so the
				// result has one entry per distinct IP.
				nodeToFutureMap.put(nodeIP, res);
			}
						
			// Accepts no new tasks, and lets the threads end once the submitted runners finish.
			exec.shutdown();
			
			// The result of the wait is not checked; get below still blocks without a limit on any
			// runner left running.
			exec.awaitTermination(timeout, TimeUnit.SECONDS);
			
			for (Map.Entry<String, Future<String>> entry : nodeToFutureMap.entrySet()) {
				Future<String> res = entry.getValue();
				// A runner that threw surfaces here as ExecutionException, which ends collection
				// and discards results gathered so far; HashMap iteration order decides which node
				// is reached first.
				resultsMap.put(entry.getKey(), res.get());
			}
		} catch (InterruptedException e) {
			// On interrupt, the partial map is returned and the thread's interrupt flag is
			// restored.
			HDSLog.getActiveLogger().severe("Interrupted exception encountered: %s", e.getMessage());
			HDSLog.getActiveLogger().exception(e);
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			throw e;
		}
		return resultsMap;	
	}
	
	/**
	 * Callable, so the output returns through the Future and an IOException from the command
	 * becomes the cause of the ExecutionException from get.
	 */
	private static class CommandRunner implements Callable<String> {
        private final String nodeIP;
        private final String cmd;
        private final boolean raiseOnError;
        private final int timeout;
 
        public CommandRunner(String nodeIP, String cmd, boolean raiseOnError, int timeout)
        {
            this.nodeIP = nodeIP;
            this.cmd = cmd;
            this.raiseOnError = raiseOnError;
            this.timeout = timeout;
        }
 
        @Override
        public String call() throws IOException {
            return RunCommand.runRemoteCmd(nodeIP, cmd, raiseOnError, timeout);
        }
    }
	
}
