package com.quanoren.auto.commons.util.data;

import com.google.common.io.ByteStreams;
import com.quanoren.auto.commons.util.DataStreamer.MessageDigestAlgorithm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Scanner;

/**
 * This contains useful methods for use with streams and bytes. It also contains
 * some file utilities.
 **/
public class DataUtils {

    public static final int BUFFER_SIZE = 256;

    /**
     * Writes the InputStream to the OutputStream and flushes the data. The
     * InputStream is not closed.
     *
     * @param in the stream to get the data from;
     * @param out the OutputStream to write the data to.
     *
     * @throws IOException if an exception occurs writing the stream.
     */
    public static void writeStreamToStream(InputStream in, OutputStream out) throws IOException {

        int bytesRead;
        byte[] b = new byte[BUFFER_SIZE];
        // Loops until read returns -1; a partial read writes only bytesRead bytes from the buffer.
        for (bytesRead = in.read(b); bytesRead != -1; bytesRead = in.read(b)) {
            out.write(b, 0, bytesRead);
        }
        // Flushed but not closed, so the caller keeps ownership of out.
        out.flush();
    }

    /**
     * Reads the data in the stream to a byte array.
     *
     * @param in the data stream to read the data from.
     * @return the data in the stream as a byte array.
     * @throws IOException if there is an issue reading the stream.
     */
    public static byte[] streamToByteArray(final InputStream in) throws IOException {
        return ByteStreams.toByteArray(in);
    }

    /**
     * Converts the byte array to an InputStream that provides a view of the
     * data in the byte array.
     *
     * @param bytes the bytes to get the data from.
     * @return an InputStream representing the byte array.
     * @throws IOException if there is an issue creating the InputStream.
     */
    public static InputStream byteArrayToStream(final byte[] bytes) throws IOException {
        return ByteStreams.newInputStreamSupplier(bytes).getInput();
    }

    /**
     * Generates a hash of the data in the InputStream  This method will close
     * the InputStream.
     *
     * @param stream the stream to create a hash from.
     * @return the hash as a Hex String.
     * @throws IOException if there was an issue with the stream.
     */
    public static String hash(InputStream stream) throws IOException {
        return hash(stream, MessageDigestAlgorithm.DEFAULT_ALGORITHM);
    }

    /**
     * Generates a digest of the specified type from the data in
     * the InputStream. This method will close the InputStream.
     *
     * @param stream the stream to create a hash from.
     * @param algorithm this is the digest algorithm to use.
     * @return the hash as a Hex String.
     * @throws IOException if there was an issue with the stream.
     */
    public static String hash(InputStream stream, MessageDigestAlgorithm algorithm) throws IOException {
        String hash;
        // Closing the hasher also closes the supplied stream.
        try (HashingInputStream hasher = new HashingInputStream(stream, algorithm);) {
            // The whole stream must be read before the digest reflects all the data.
            consume(hasher);
            hash = hasher.getHash();
        }
        return hash;
    }

    /**
     * Generates a digest of the data in the byte array using the default
     * digest algorithm. The stream is closed once the hash is generated.
     *
     * @param bytes the bytes to use to generate the hash.
     * @return the hash as a Hex String.
     * @throws IOException if there is an issue with the array.
     */
    public static String hash(byte[] bytes) throws IOException {
        return hash(bytes, MessageDigestAlgorithm.DEFAULT_ALGORITHM);
    }

    /**
     * Generates a digest of the data in the byte array. The stream is closed
     * once the hash is generated.
     *
     * @param bytes the bytes to use to generate the hash.
     * @param algorithm this is the digest algorithm to use.
     * @return the hash as a Hex String.
     * @throws IOException if there is an issue with the array.
     */
    public static String hash(byte[] bytes, MessageDigestAlgorithm algorithm) throws IOException {
        final String hash;
        try (InputStream stream = new ByteArrayInputStream(bytes);) {
            // The inner hash call closes the stream too; closing a ByteArrayInputStream again has
            // no effect.
            hash = hash(stream, algorithm);
        }
        return hash;
    }

    /**
     * Consume the entire provided stream discarding data. The stream is not
     * closed after this action is completed.
     * 
     * @param stream the stream to read into the NullOutputStream
     * @throws IOException if there is an issue with reading the stream.
     */
    public static void consume(final InputStream stream) throws IOException {
        // Reads and discards everything; used to drive side effects such as hashing.
        writeStreamToStream(stream, ByteStreams.nullOutputStream());
    }

    /**
     * Compares the two streams to see if they match. The streams are not closed
     * or reset after completion of the method and are left at the position
     * where the comparison stopped. Both streams are read until their ends
     * or until a difference is found.
     *
     * @param one the first stream to compare.
     * @param two the second stream to compare.
     *
     * @return true if data matches and false otherwise.
     * @throws IOException if there is a problem reading from either stream.
     *
     */
    public static boolean doStreamsMatch(final InputStream one, final InputStream two) throws IOException {

        int pos1 = 0;
        int pos2 = 0;

        // Compares byte by byte; a stream that ends early yields -1 against a real byte and fails
        // the match.
        do {
            pos1 = one.read();
            pos2 = two.read();
            if (pos1 != pos2) {
                return false;
            }
        } while (pos1 >= 0 || pos2 >= 0);

        return true;
    }

    /**
     * Reads the first line in the provided file. The file stream is closed once
     * the method completes.
     *
     * @param file the file to get the first line from.
     * @return the first line in the file as a string.
     * @throws IOException if the file cannot be found or read.
     */
    public static String getFirstLine(final File file) throws IOException {

        final String line;
        try (
                final Reader reader = new FileReader(file);) {
            final Scanner scanner = new Scanner(reader);
            // Scanner throws NoSuchElementException on an empty file.
            line = scanner.nextLine();
        }
        return line;
    }

    /**
     * Reads the Last line in the provided file. The file stream is closed once
     * the method completes.
     *
     * @param file the file to get the last line from.
     * @return the Last line in the file as a string.
     * @throws IOException if the file cannot be found or read.
     */
    public static String getLastLine(final File file) throws IOException {

        String line;
        try (
                
                final Reader reader = new FileReader(file);
                
                ) {
            Scanner scanner = new Scanner(reader);
            // The first line is read unconditionally, so an empty file throws rather than
            // returning null.
            line = scanner.nextLine();
            // Keeps overwriting line so the last one read remains.
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
            }
        }
        return line;
    }
}
