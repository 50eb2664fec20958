/*
 * Writes each given file as one entry, named by its file name, into a new archive at archivePath,
 * overwriting any file already there.
 */
package com.cynelix.mobile.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files, by their plain names, into one zip archive.
 */
public final class ZipHelper {
  private ZipHelper() {}

  public static void zipFiles(Collection<File> files, String archivePath) throws IOException {
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archivePath));
    try {
      byte[] buffer = new byte[8192];
      for (File file : files) {
        // Only the plain name is used, so two files with the same name make putNextEntry throw a
        // ZipException.
        zip.putNextEntry(new ZipEntry(file.getName()));
        InputStream in = new FileInputStream(file);
        try {
          int n;
          while ((n = in.read(buffer)) > 0) {
            zip.write(buffer, 0, n);
          }
        } finally {
          in.close();
        }
        zip.closeEntry();
      }
    } finally {
      zip.close();
    }
  }
}
