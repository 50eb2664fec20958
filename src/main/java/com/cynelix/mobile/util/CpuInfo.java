/*
 * Reads /proc/cpuinfo line by line into the public fields; a missing or unreadable file leaves
 * them at 0 and false.
 */
package com.cynelix.mobile.util;

import java.io.BufferedReader;
import java.io.FileReader;

import com.jalvatra.util.Logger;

/**
 * Speed and ARM features from /proc/cpuinfo. arm64 reports NEON as "asimd"; on x86 armVersion
 * stays 0.
 */
public final class CpuInfo {
  public float mips;
  public int armVersion;
  public boolean hasNeon;

  static CpuInfo read() {
    CpuInfo info = new CpuInfo();
    try {
      BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
      try {
        String line;
        while ((line = reader.readLine()) != null) {
          info.parseLine(line);
        }
      } finally {
        reader.close();
      }
    } catch (Exception e) {
      Logger.warn("CpuInfo: " + e);
    }
    return info;
  }

  void parseLine(String line) {
    int colon = line.indexOf(':');
    if (colon < 0) {
      return;
    }
    String key = line.substring(0, colon).trim().toLowerCase();
    String value = line.substring(colon + 1).trim();
    try {
      // Only the first bogomips value is kept, since each core repeats the line; the armVersion ==
      // 0 tests likewise keep the first version found.
      if (key.equals("bogomips") && mips == 0) {
        mips = Float.parseFloat(value);
      } else if (key.equals("cpu architecture") && armVersion == 0) {
        // Cuts the value at its first non-digit, so "7" or "7 (v7l)" gives 7; a value starting
        // with a letter becomes "", parseInt throws into the catch below and armVersion stays 0.
        armVersion = Integer.parseInt(value.replaceAll("[^0-9].*", ""));
      } else if (key.equals("processor") && value.startsWith("ARMv") && armVersion == 0) {
        // "ARMv7 Processor rev 10" loses "ARMv" and is cut to "7".
        armVersion = Integer.parseInt(value.substring(4).replaceAll("[^0-9].*", ""));
      } else if (key.equals("features")) {
        for (String feature : value.split("\\s+")) {
          // The OR keeps a true found on an earlier features line.
          hasNeon |= feature.equals("neon") || feature.equals("asimd");
        }
      }
    } catch (NumberFormatException e) {
      Logger.debug("CpuInfo: " + line);
    }
  }
}
