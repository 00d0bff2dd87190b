/*
 * Base for commands that run a script under /usr/bin: a subclass builds the line in constructCmd,
 * and run executes it with the timeout field.
 */
package com.quanoren.auto.commons.infrastructure.pxebin;

import com.quanoren.auto.commons.cmd.AbstractCommands;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public abstract class GrinderClientScripts extends AbstractCommands {

    protected static final String PXEBIN_PATH = "/usr/bin/";

    /**
     * Ten minutes in seconds; subclasses may overwrite it before run passes it on as the command
     * timeout.
     */
    protected int timeout = 10 * 60;

    public abstract String constructCmd();

    public String run() throws InterruptedException, IOException, TimeoutException {
        return runSystemCommand(constructCmd(), true, this.timeout);
    }

}
