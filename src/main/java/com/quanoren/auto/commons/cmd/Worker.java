package com.quanoren.auto.commons.cmd;

import java.io.InputStream;

public class Worker extends Thread
{
    private Process p;
    private Integer exitCode;

    public Worker(Process p) {
        this.p = p;
    }

    public Integer getExitCode() {
        return this.exitCode;
    }

    @Override
    public void run() {
        try {
            this.exitCode = p.waitFor();
        } catch (InterruptedException ignore) {
            return;
        }
    }

    public InputStream getInputStream() {
        return p.getInputStream();
    }
}
