package com.quanoren.auto.commons.util.logging;

import java.io.IOException;
import java.nio.file.Path;
import java.util.logging.FileHandler;

/**
 * 
 * The HDSFileHandler class creates a {@link java.util.logging.FileHandler} 
 * using the provided file path.
 *
 */
class HDSFileHandler extends FileHandler {

    /**
     * 
     * Create a new HDSFileHandler from the provided {@link Path}.
     * 
     * @param filePath
     *        the filesystem location of the log
     * @throws SecurityException
     *         if security is enabled and writing file is not allowed.
     * @throws IOException 
     *         if it is not possible to create a log file
     */
    private HDSFileHandler(final Path filePath) throws SecurityException,
            IOException {
        // The string is passed straight to FileHandler, so pattern tokens in it such as %t, %h, %g
        // or %u are expanded rather than taken literally.
        super(filePath.toString());
    }
    
    /**
     * 
     * Create a new HDSFileHandler from the provided {@link Path}.
     * 
     * @param filePath
     *        the filesystem location of the log
     * @return a new HDSFileHandler that has been initialized for the provided {@link Path}
     * @throws SecurityException
     *         if security is enabled and writing file is not allowed.
     * @throws IOException if it is not possible to open the logFilePath
     *         {@link Path} for writing to.
     */
    
    public static HDSFileHandler getFileHandler(final Path filePath) throws
        SecurityException, IOException {
        // Each call opens a new handler on the file; close it when done or the file lock stays
        // held.
        return new HDSFileHandler(filePath);
    }
}
