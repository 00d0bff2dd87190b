package com.quanoren.auto.commons.util.data;

import com.quanoren.auto.commons.util.DataStreamer.MessageDigestAlgorithm;
import com.quanoren.auto.commons.util.Pair;

import java.io.IOException;
import java.io.InputStream;

/** * Generates random data based on the provided size. The data does not persist
 * unless read. this class uses the jdk ThreadLocalRandom by default.
 * 
 * This class tracks the amount of bytes generated and hashes the data stream. A
 * hash for the data may be generated after calling read.
 * 
 * 
 */
public class DataGenerator extends InputStream implements AutoCloseable {

    /**
     * Wraps a RandomInputStream, so every byte handed out is also fed into the digest.
     */
    private final HashingInputStream hashStream;
    /**
     * Count of bytes delivered so far; reading stops once it reaches size.
     */
    private long read = 0;
    private long size;

    /**
     * Constructor that generates a random number of bytes and takes the
     * specified size stored in the long.
     *
     * @param size the size of data to generate in bytes.
     */
    public DataGenerator(long size) {
        this(size, MessageDigestAlgorithm.DEFAULT_ALGORITHM);
    }

    /**
     * Constructor that generates a random number of bytes and takes the
     * specified size stored in the long.
     *
     * @param size the size of data to generate in bytes.
     * @param mda the message digest algorithm to use with the stream.
     */
    public DataGenerator(long size, MessageDigestAlgorithm mda) {
        hashStream = new HashingInputStream(new RandomInputStream(), mda);
        this.size = size;
    }

    /**
     * Reads a given set of data and returns it as a byte array. The array size
     * can be less than a chunksize if the amount left to read is less than the
     * chunk size.
     *
     * @param chunksize the chunk of data to read.
     * @return the read data as a byte array.
     * @throws java.io.IOException if there was a problem reading from the
     * hashStream. This should never occur with supplied components.
     */
    public synchronized byte[] read(final int chunksize) throws IOException {

        byte[] bytes;
        // Bytes still allowed before the size limit; for size 1000 and read 900, left is 100.
        final long left = size - read;
        if (left > chunksize) {
            bytes = new byte[chunksize];
        } else {
            // The cast is safe because left is not greater than chunksize, which is an int.
            bytes = new byte[(int) left];
        }
        // Only readcount bytes are counted, but the array length is returned regardless of how
        // many were filled.
        final int readcount = hashStream.read(bytes);
        sizeIncreased(readcount);

        return bytes;
    }

    @Override
    public synchronized int read() throws IOException {

        // Stays -1 once size bytes have been read, signalling end of stream.
        int b = -1;

        if (size > read) {
            b = hashStream.read();
        }
        // The read count advances only when a real byte came back.
        if (b > -1) {
            sizeIncreased(1);
        }

        return b;
    }

    /**
     * Gets the data stream hash as a byte array. The stream must also be
     * complete before calling this method.
     *
     * @return the hash as a byte array.
     * @throws RuntimeException if there is a problem closing the hashStream.
     */
    public byte[] getHashAsByteArray() {
        try {
            // This closes the underlying stream, so no more data can be read afterwards.
            return hashStream.getHashAsByteArray();
        } catch (IOException e) {
            throw new RuntimeException("There was a problem closing the data stream.", e);
        }
    }

    /**
     * Gets the data stream hash as a Hex string. The stream must also be
     * complete before calling this method.
     *
     * @return the hash as a hex String.
     * @throws RuntimeException if there is a problem closing the hashStream.
     */
    public String getHash() {
        try {
            return hashStream.getHash();
        } catch (IOException e) {
            throw new RuntimeException("There was a problem closing the data stream.", e);
        }
    }

    /**
     * Gets the size of the data generated.
     *
     * @return the size of the generated data.
     */
    public long getSize() {
        return size;
    }

    /**
     * Gets the amount of data read from the stream.
     *
     * @return the amount of data read.
     */
    public synchronized long getRead() {
        return read;
    }

    private synchronized void sizeIncreased(long increase) {
        read += increase;
    }

    @Override
    public void close() throws IOException {
        hashStream.close();
    }

    /**
     * Generates data of the provided size and returns that data and the hash as
     * a pair. The right value in the pair is the hash of the data.
     *
     * @param filesize the size of the data file to generate.
     * @return a pair containing the generated data with the hash.
     * @throws IOException if there was an issue reading the data.
     */
    public static Pair<byte[], String> generateDataAndHash(int filesize) throws IOException {

        // The generator is closed by try-with-resources after the hash is taken.
        try (DataGenerator gen = new DataGenerator(filesize);) {
            // A single chunk of filesize bytes covers the whole generated data.
            byte[] data = gen.read(filesize);
            // The hash is computed after reading so it covers exactly the returned bytes.
            final String hash = gen.getHash();

            return new Pair<byte[], String>(data, hash);
        }
    }
}
