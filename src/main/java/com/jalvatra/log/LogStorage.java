package com.jalvatra.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Log lines appended to a file.
 */
public class LogStorage {
    private final File file;
    private Writer writer;

    public LogStorage(File file) {
        this.file = file;
    }

    public final File getFile() {
        return file;
    }

    public synchronized void write(String line) throws IOException {
        if (writer == null) {
            writer = new FileWriter(file, true);
        }
        writer.write(line);
        writer.write('\n');
        writer.flush();
    }

    public synchronized void close() throws IOException {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }
}
