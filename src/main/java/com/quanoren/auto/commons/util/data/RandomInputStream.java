package com.quanoren.auto.commons.util.data;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ThreadLocalRandom;

/**
 * InputStream that generates random data using the ThreadLocalRandom for
 * pseudo-random number generation.
 *
 * This data stream never completes until it is closed, and all calls are
 * assumed to provide a size of what is requested to be read.
 * 
 * 
 */
public class RandomInputStream extends InputStream {

    /**
     * Reads return random bytes until close sets this to false, after which they return -1.
     */
    private boolean open = true;

    @Override
    public int read() throws IOException {

        int bytesrc = -1;

        if (isOpen()) {
            final ThreadLocalRandom random = ThreadLocalRandom.current();
            // Upper bound is exclusive, giving values 0 to 255 as the read contract requires.
            bytesrc = random.nextInt(0, 256);
        }

        return bytesrc;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public long skip(long n) {
        // Nothing is skipped, as generated data has no position to move past.
        return 0;
    }

    @Override
    public void close() {
        open = false;
    }

    private boolean isOpen() {
        return open;
    }
}
