package com.quanoren.auto.commons.util.data;

import com.quanoren.auto.commons.util.DataStreamer.MessageDigestAlgorithm;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;

/**
 * <p>
 * Inline message digest updating stream.
 */
public class HashingInputStream extends InputStream {

    private InputStream source;
    private MessageDigest mdigest;
    /**
     * Cached digest result; once set it never changes, as the digest is computed only once.
     */
    private byte[] hash;

    /**
     * Creates a new input stream that reads data from the specified underlying
     * stream and hashes it using the default digest algorithm.
     *
     * @param source The source stream.
     * @see MessageDigestAlgorithm#DEFAULT_ALGORITHM
     */
    public HashingInputStream(InputStream source) {
        this(source, MessageDigestAlgorithm.DEFAULT_ALGORITHM);
    }

    /**
     * Creates a new input stream that reads data from the specified underlying
     * stream and hashes it using the specified digest algorithm.
     *
     * @param source The source stream.
     *
     * @param algorithm the MessageDigestAlgorithm to use with the
     * HashingInputStream.
     */
    public HashingInputStream(InputStream source, MessageDigestAlgorithm algorithm) {
        this.source = source;
        this.mdigest = algorithm.getDigest();
    }

    /**
     * Gets the hash of the input data. This method will close the stream first
     * if it is not already closed
     *
     * @return the computed hash.
     * @throws IOException if there is an issue with the stream.
     */
    public synchronized byte[] getHashAsByteArray() throws IOException {

        // Closing first prevents further reads from changing the data that the digest covers.
        close();
        if (hash == null) {
            // MessageDigest.digest resets the digest, so the result is cached rather than computed
            // again.
            hash = mdigest.digest();
        }

        return hash;
    }

    /**
     * Gets the Hex hash of the input data. This method will close the stream
     * first if it is not already closed
     *
     * @return the computed hash.
     * @throws IOException if there is an issue with the stream.
     */
    public synchronized String getHash() throws IOException {

        // getHashAsByteArray closes the stream and fills the cache.
        if (hash == null) {
            getHashAsByteArray();
        }

        return Hex.encodeHexString(hash);
    }

    @Override
    public int read() throws IOException {
        final int i = source.read();

        //Check that the stream follows the read contract
        if (i < -1 || i > 255) {
            throw new RuntimeException("Provided InputStream " + source.getClass().getName()
                    + " does not follow the contract for read");
        }

        byte b = (byte) i;
        // The end-of-stream marker is never fed into the digest.
        if (i != -1) {
            digest(b);
        }

        return i;
    }

    private synchronized void digest(byte b) {
        mdigest.update(b);
    }

    @Override
    public void close() throws IOException {
        super.close();
        source.close();
    }
}
