package com.quanoren.auto.commons.util;

/**
 * This is a data streamer that keeps streaming the same content,
 * rather than pseudo-random data generated from a Random seed like the general DataStreamer class.
 */
public class FixedContentDataStreamer extends DataStreamer {

    private final byte content;

    /**
     * Constructor for this streamer
     * 
     * @param sizeInBytes the size of the stream
     * @param content the byte to stream
     */
    public FixedContentDataStreamer(long sizeInBytes, byte content) {
        // The seed is unused by nextBytes here, yet construction still sleeps in getUniqueTime.
        super(sizeInBytes);
        this.content = content;
    }

    @Override
    public DataStreamer copy() {
        // sizeInBytes and content are kept; asUnknownSize, skipHashCalc and useDirectWriteHeader
        // are not copied.
        return new FixedContentDataStreamer(sizeInBytes, content);
    }

    @Override
    protected void nextBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length;) {
            bytes[i++] = content;
        }
    }
}
