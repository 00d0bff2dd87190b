package com.quanoren.auto.commons.util;

import com.google.common.base.Preconditions;
import com.quanoren.auto.commons.util.logging.HDSLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

/**
 * This is a data streamer class meant for streaming pseudo-random data.
 * As a rule of thumb, if you have unit tests that require pseudo-random data, this class was designed to help you with that.
 * The data which is returned by this class is the same as long as the same data seed is used.
 * This way long running automation tests will have a reproducible stream of pseudo-random bytes that represent data that you could
 * potentially upload to a bucket and run assertions against via the MD5 hash returned by the REST api.
 *
 * This class will keep a single hash for the bytes that it returns via {@link #getMessageDigestArray()},
 * so that multiple hashes do not need to be recalculated after an entire stream has been read.
 */
public class DataStreamer extends InputStream {

    /**
     * The possible message digest algorithms currently supported by this class
     */
    public enum MessageDigestAlgorithm {

        /**
         * MD5 Hash
         */
        MD5("MD5");

        /**
         * The algorithm used when none is given
         */
        public static final MessageDigestAlgorithm DEFAULT_ALGORITHM = MD5;

        private String algo;

        /**
         * 
         * Constructs a new MessageDigestAlgorithm
         * 
         * @param algo the message digest hash
         */
        MessageDigestAlgorithm(String algo) {
            this.algo = algo;
        }

        /**
         * 
         * Gets the algorithm used in the message digest
         * 
         */
        public String getAlgorithm() {
            return algo;
        }

        /**
         * 
         * Gets a new message digest for this algorithm
         * 
         */
        public MessageDigest getDigest() {
            try {
                return MessageDigest.getInstance(algo);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalArgumentException(algo + " is not a valid algorithm.", e);
            }
        }
    }

    /*
     * The size of this data stream
     */
    protected final long sizeInBytes;

    /*
     * A flag to determine if the data streamer should send the size of the data
     * or just say it does not know the size.
     */
    protected boolean asUnknownSize;

    protected boolean skipHashCalc;

    /**
     * Defaults to true; copy() carries the current value over.
     */
    protected boolean useDirectWriteHeader = true;

    private final Random random;
    private long dataSeed;
    private byte byteArray[] = new byte[1];

    /**
     * Volatile so getNumBytesReturned sees updates made under the read locks without taking the
     * lock.
     */
    private volatile long numBytesReturned;
    private final MessageDigestAlgorithm algorithm = MessageDigestAlgorithm.MD5;
    private final MessageDigest messageDigestObject;
    /**
     * Stays null until the whole stream has been read with hashing on; once set, later reads no
     * longer update the digest.
     */
    private byte[] messageDigest = null;

    /**
     * This object is just used to synchronize access to any creation of a DataStreamer,
     * so that no two can be created within milliseconds of each other and output the same data stream.
     */
    private static Object DELAY_LOCK = new Object();

    
    /**
     * The possible predefined file sizes batch processing
     * use internally for batch processing
     */
    public enum FileSize {
        /**
         * A 1 byte to 512 kilobyte file for use mainly in cases like batch processing
         */
        SMALL(1, 512 * Constants.DataUnit.KB.inBytes()),

        /**
         * A typical photo file is 3-13MB file for use mainly in cases like batch processing
         */
        PHOTO_SIZE(3 * Constants.DataUnit.MB.inBytes(), 13 * Constants.DataUnit.MB.inBytes()),

        /**
         * A medium is 10MB to 100MB file for use mainly in cases like batch processing
         */
        MEDIUM(10 * Constants.DataUnit.MB.inBytes(), 100 * Constants.DataUnit.MB.inBytes()),

        /**
         * A 512MB to 1GB file for use mainly in cases like batch processing
         */
        LARGE(512 * Constants.DataUnit.MB.inBytes(), 1 * Constants.DataUnit.GB.inBytes()),

        /**
         * Custom sized file
         */
        CUSTOM(1 * Constants.DataUnit.KB.inBytes(), 1 * Constants.DataUnit.KB.inBytes());

        private long min;
        private long max;
        /**
         * Seeded from the clock, so sizes chosen by getSize differ between runs even though data
         * seeds can be fixed.
         */
        private static final Random fileRandom = new Random(System.currentTimeMillis());

        private FileSize(long min, long max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Gets the file size
         * 
         * @return a random size between min and max, or max for CUSTOM
         */
        public long getSize() {
            long retVal = max;
            if (this != CUSTOM) {
                // Uniform in [min, max] inclusive: SMALL gives 1 to 524288 bytes.
                retVal = (long) (fileRandom.nextDouble() * (max - min + 1)) + min;
            }

            return retVal;
        }

        public long getMin() {
            return this.min;
        }

        public long getMax() {
            return this.max;
        }

        /**
         * Sets a new custom size
         * 
         * @param size custom size
         * @param unit the size of the data
         */
        public void setCustomSize(int size, Constants.DataUnit unit) {
            if (this != CUSTOM) {
                throw new IllegalStateException("Cannot set custom size on non-CUSTOM enum");
            }

            // CUSTOM is a single shared enum constant, so this changes the size for every user in
            // the JVM; size * bytes is computed in long.
            this.min = size * unit.inBytes();
            this.max = size * unit.inBytes();
        }
    }

    /**
     * Constructs a new data stream as a known size
     * 
     * @param sizeInBytes the size of the data stream in bytes
     */
    public DataStreamer(long sizeInBytes) {
        this(sizeInBytes, false);
    }

    /**
     * Constructs a new data stream
     * 
     * @param sizeInBytes the size of the data stream to be created.
     * @param asUnknownSize set this to created a data stream that behaves as though it is unknown in size.
     *        This is useful when you want the data streamer to behave as though it is being streamed,
     *        but actually have the ability to be reset and used again like it is being streamed.
     */
    public DataStreamer(long sizeInBytes, boolean asUnknownSize) {
        Preconditions.checkArgument(sizeInBytes >= 0, "Size in bytes must be 0 or greater, was: " + sizeInBytes);
        this.sizeInBytes = sizeInBytes;
        this.asUnknownSize = asUnknownSize;

        // Each time-seeded streamer sleeps at least 1 ms in getUniqueTime before seeding.
        this.dataSeed = getUniqueTime();
        this.random = new Random(dataSeed);
        try {
            messageDigestObject = MessageDigest.getInstance(algorithm.getAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Unable to construct MessageDigest because " + algorithm.getAlgorithm()
                    + " is not a valid algorithm.");
        }
    }

    /**
     * Constructs a new data stream based on the FileSize methods
     * 
     * @param fileSize the file size
     */
    public DataStreamer(FileSize fileSize) {
        // This constructor skips the size check and leaves asUnknownSize false.
        this.dataSeed = getUniqueTime();
        this.random = new Random(this.dataSeed);
        this.sizeInBytes = fileSize.getSize();
        try {
            this.messageDigestObject = MessageDigest.getInstance(algorithm.getAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Unable to construct MessageDigest because " + this.algorithm.getAlgorithm()
                    + " is not a valid algorithm.");
        }
    }

    /**
     * Constructs a new {@link DataStreamer} data stream as a known size using the given random seed
     * 
     * @param sizeInBytes the size of the stream
     * @param dataSeed the random seed to generate the data from
     */
    public DataStreamer(long sizeInBytes, long dataSeed) {
        Preconditions.checkArgument(sizeInBytes >= 0, "Size in bytes must be 0 or greater, was: " + sizeInBytes);
        this.sizeInBytes = sizeInBytes;

        this.dataSeed = dataSeed;
        this.random = new Random(dataSeed);
        try {
            this.messageDigestObject = MessageDigest.getInstance(algorithm.getAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Unable to construct MessageDigest because " + algorithm.getAlgorithm()
                    + " is not a valid algorithm.");
        }
    }

    /**
     * Returns the seed used to generate this data stream
     */
    public long getDataSeed() {
        return dataSeed;
    }

    /**
     * Returns true if the data stream must be sent directly as an array of bytes. If this is false then the data will
     * be sent as chunked encoding.
     */
    public boolean useDirectWriteHeader() {
        return useDirectWriteHeader;
    }

    /**
     * Set whether the request should be sent as chunked encoding or not when the Content-Length is not known.
     */
    public void setUseDirectWriteHeader(boolean useDirectWriteHeader) {
        this.useDirectWriteHeader = useDirectWriteHeader;
    }

    /**
     * By default a hash is calculated while the stream is being read. You can skip the calculation by setting this to
     * true. This
     * calculation can be expensive for larger streams. You can get the hash at any point by using getMessageDigestArray() and
     * resetting the
     * stream with resetDataStreamer()
     */
    public void skipHashStreamingCalculation(boolean skipHashCalc) {
        this.skipHashCalc = skipHashCalc;
    }

    /**
     * Copies an instance of the data stream
     * 
     * @return the copied dataStreamer
     */
    public DataStreamer copy() {
        // Built from the seed, so the copy restarts at byte 0 and produces the same bytes.
        DataStreamer retVal = new DataStreamer(sizeInBytes, dataSeed);
        retVal.asUnknownSize = this.asUnknownSize;
        retVal.skipHashCalc = this.skipHashCalc;
        retVal.useDirectWriteHeader = this.useDirectWriteHeader;
        return retVal;
    }

    /**
     * This essentially will return the value for content length that should be set on a request when reading this data
     * stream.
     * If it was constructed as a know size data stream it will return that size.
     * If it was constructed as a unknown size data stream it will return a negative 1.
     */
    public long getLength() {
        long retVal = sizeInBytes;
        if (asUnknownSize) {
            // -1 tells callers to treat the content length as unknown.
            retVal = -1;
        }
        return retVal;
    }

    /**
     * Returns the size of this stream in bytes
     */
    public long getActualSize() {
        return sizeInBytes;
    }

    /**
     * Returns how many bytes have been returned so far
     */
    protected long getNumBytesReturned() {
        return numBytesReturned;
    }

    @Override
    public synchronized int read() throws IOException {
        int retVal = -1;
        if (numBytesReturned < sizeInBytes) {
            nextBytes(byteArray);

            // For the case of the MD5 hash to be properly reproducable on multiple runs we must take the unsigned
            // value of what you could think of as an unsigned byte
            retVal = (byteArray[0] + 256) % 256;

            numBytesReturned += 1;
            if (!skipHashCalc) {
                if (messageDigest == null) {
                    messageDigestObject.update((byte) retVal);
                }
            }
        }
        // Digest is finalised exactly once when the last byte is returned; a zero-size stream
        // finalises on the first read.
        if (numBytesReturned == sizeInBytes) {
            if (messageDigest == null && !skipHashCalc) {
                messageDigest = messageDigestObject.digest();
            }
        }

        return retVal;
    }

    @Override
    public synchronized int read(byte[] outBuffer, int off, int len) throws IOException {
        int retVal = -1;

        // A len of 0 returns 0, not -1, while bytes remain.
        if (numBytesReturned < sizeInBytes) {
            // Ignores off for sizing: outBuffer must have room for len bytes from off, or
            // arraycopy throws.
            byte[] byteBuffer = new byte[len];
            long numberOfRemainingBytes = sizeInBytes - numBytesReturned;
            if (len <= numberOfRemainingBytes) {
                nextBytes(byteBuffer);

                this.numBytesReturned = this.numBytesReturned + len;
                retVal = len;
            } else {
                // The cast is safe because the remaining count is below len, which is an int.
                byteBuffer = new byte[(int) numberOfRemainingBytes];
                nextBytes(byteBuffer);

                this.numBytesReturned = this.numBytesReturned + byteBuffer.length;
                retVal = byteBuffer.length;
            }
            System.arraycopy(byteBuffer, 0, outBuffer, off, byteBuffer.length);

            if (messageDigest == null && !skipHashCalc) {
                messageDigestObject.update(byteBuffer);
            }
        }
        if (numBytesReturned == sizeInBytes) {
            if (messageDigest == null && !skipHashCalc) {
                messageDigest = messageDigestObject.digest();
            }
        }

        return retVal;
    }

    @Override
    public synchronized int available() throws IOException {
        int retVal = 0;

        long remaining = sizeInBytes - numBytesReturned;
        // available() returns an int, so very large remaining sizes are capped.
        if (remaining > Integer.MAX_VALUE) {
            retVal = Integer.MAX_VALUE;
        } else {
            retVal = (int) remaining;
        }

        return retVal;
    }

    /**
     * Returns a byte array of the md5 message digest for the streamer
     */
    public synchronized byte[] getMessageDigestArray() throws IOException, DigestException {
        byte[] retVal = messageDigest;
        if (retVal != null) {
            try {
                assertStreamNotInUse();
            } catch (Exception e) {
                throw new DigestException(e);
            }
        } else {
            // Nothing read yet: hash the whole stream now through read(), then rewind so callers
            // start from byte 0.
            if (numBytesReturned == 0) {
                messageDigest = HashCalculator.calculateMD5Hash(this);
                resetDataStreamer();
            } else if (skipHashCalc) {
                throw new IllegalStateException("Message Digest is null because it was set to be skipped.");
            } else {
                try {
                    // A partly read stream throws here; a fully read stream with skipping off has
                    // already stored the digest.
                    assertStreamNotInUse();
                } catch (Exception e) {
                    throw new DigestException(e);
                }
            }
        }

        // Can still be null when skipping is on and the stream was fully read.
        return messageDigest;
    }

    /**
     * Resets the data streamer
     */
    public synchronized void resetDataStreamer() {
        // Rewinding mid-read throws; rewinding at zero or at the end is allowed. The digest is
        // kept, not recomputed.
        assertStreamNotInUse(); // this will throw a RuntimeException.
        numBytesReturned = 0;
        // Reseeding with the same seed replays the identical byte sequence.
        random.setSeed(dataSeed);
    }

    /**
     * Returns the MD5 message digest of this DataStreamer as a lowercase hex string.
     * If the stream has not been read yet, the digest is calculated and the stream is reset afterwards.
     */
    public synchronized String getMessageDigestString() throws IOException, DigestException {
        byte[] digestArray = getMessageDigestArray();
        return new HexBinaryAdapter().marshal(digestArray).toLowerCase();
    }

    private void assertStreamNotInUse() throws IllegalStateException {
        // Zero bytes read or all bytes read both count as not in use.
        if (numBytesReturned > 0 && numBytesReturned != sizeInBytes) {
            throw new IllegalStateException("The DataStreamer is already being read...\nThere are still "
                    + (sizeInBytes - numBytesReturned) + " bytes left to read.");
        }
    }

    /**
     * This method will create a unique long value which will also not generate an identical value if called again in the
     * same thread.
     */
    public static long getUniqueTime() {
        long currentTimeMillis;
        synchronized (DELAY_LOCK) {
            try {
                // This will ensure that another data stream created from this same method will not be constructed
                // within 1 millisecond of this number.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // We don't really care if this gets interrupted since the worst case scenario we will get two data
                // streams with the same data.
            }
            // Read after the sleep while holding the lock, so two callers never get the same
            // millisecond.
            currentTimeMillis = System.currentTimeMillis();
        }
        return currentTimeMillis;
    }

    /**
     * This will compare this dataStream to another inputStream byte by byte.
     * This dataStream should have been made with the same constructor parameters for this to work.
     * This method will always start the comparison from the beginning of the streams.
     */
    public boolean compare(InputStream otherStream) throws IOException {
        assertStreamNotInUse(); // not gonna have any of this messin
        // Comparison reads a fresh copy, so this streamer's position and digest are not disturbed.
        InputStream copiedStream = copy();

        long currentByteNumber = 0;
        for (int readByte = copiedStream.read(); readByte != -1; readByte = copiedStream.read()) {
            int otherReadByte = otherStream.read();
            if (readByte != otherReadByte) {
                HDSLog.getActiveLogger().fine(
                        "The two streams differed at byte " + currentByteNumber + " \nWhere this stream had: "
                                + readByte + "\n" + " The other stream had: " + otherReadByte);
                return false;
            }
            currentByteNumber++;
        }
        HDSLog.getActiveLogger().fine(
                "Compared " + (currentByteNumber) + " bytes from both streams." + " Streams were equal up to this point.");

        // Equal only if the other stream also ends here; extra bytes in it make the result false.
        boolean otherStreamExhausted = otherStream.read() == -1;
        HDSLog.getActiveLogger().test("The streams are the same length: " + otherStreamExhausted);

        return otherStreamExhausted;
    }

    /**
     * This will compare this dataStream to another inputStream up to the specified length, starting with the specified offset. This dataStream should have been
     * made with the same constructor parameters for this to work.
     * 
     * @param offset the offset in the dataStream to begin reading from
     * @param len the combined length of both the dataStream and InputStream to read up to
     * @param otherStream the InputStream to compare with
     * @return true if they match; false otherwise
     */
    public boolean compareRange(long offset, long len, InputStream otherStream) throws IOException {
        assertStreamNotInUse(); // not gonna have any of this messin
        InputStream copiedStream = copy();

        // Move to offset start
        long currentByteNumber = 0;
        // Offsets past the end just read -1 repeatedly without failing.
        for (long i = 0; i < offset; i++) {
            copiedStream.read();
            currentByteNumber = currentByteNumber + 1;
        }

        // Compare bytes until end of the desired length is reached
        int readByte = copiedStream.read();
        // Compares bytes offset to offset + len - 1, then still requires the other stream to end
        // right after.
        for (; readByte != -1 && currentByteNumber < offset + len; readByte = copiedStream.read()) {
            int otherReadByte = otherStream.read();
            if (readByte != otherReadByte) {
                HDSLog.getActiveLogger().fine(
                        "The two streams differed at byte " + currentByteNumber + " \nWhere this stream had: "
                                + readByte + "\n" + " The other stream had: " + otherReadByte);
                return false;
            }
            currentByteNumber++;
        }
        HDSLog.getActiveLogger().fine(
                "Compared " + (currentByteNumber) + " bytes from both streams." + " Streams were equal up to this point.");

        boolean otherStreamExhausted = otherStream.read() == -1;
        HDSLog.getActiveLogger().test("The streams are the same length: " + otherStreamExhausted);

        return otherStreamExhausted;
    }

    /**
     * Returns information about the inputStream
     */
    public String getInfo() {
        StringBuilder retVal = new StringBuilder();
        retVal.append("\t\tSeed: " + dataSeed + "\n");
        retVal.append("\t\tBytes Read: " + numBytesReturned + "\n");
        retVal.append("\t\tLen: " + getLength() + "\n");
        retVal.append("\t\tActual size: " + getActualSize() + "\n");
        try {
            // May hash the whole stream if nothing was read yet, which can be slow for large
            // sizes.
            retVal.append("\t\tHash: " + getMessageDigestString());
        } catch (IOException | DigestException | IllegalStateException e) {
            retVal.append("\t\tHash Exception: Unable to retrieve because hit error trying: " + e.getMessage());
        }
        return retVal.toString();
    }

    protected void nextBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length;) {
            // One nextInt per byte keeps output identical to read(), so single-byte and bulk reads
            // give the same data.
            bytes[i++] = (byte) random.nextInt();
        }
    }
}
