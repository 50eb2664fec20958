/*
 * Answers device and build questions for the rest of the app and assembles the text report sent
 * with logs. The collect methods each fill one cached section (device and CPU, active network,
 * installed packages) and getReport joins them in that order, so a section shows up only after its
 * collect method has run; until then it is empty.
 */
package com.cynelix.mobile.util;

import java.util.List;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.util.Logger;

/**
 * Facts about the device, and the report text that goes with a log mail.
 */
public final class DeviceInfo {
  /** Subject of the next log mail. */
  public static String subject = "";

  /**
   * Filled on first use by getCpuInfo; the method is synchronized, so /proc/cpuinfo is read at
   * most once even with concurrent callers.
   */
  private static CpuInfo cpuInfo;
  private static String info = "";
  private static String network = "";
  private static String apps = "";

  private DeviceInfo() {}

  public static synchronized CpuInfo getCpuInfo() {
    if (cpuInfo == null) {
      cpuInfo = CpuInfo.read();
    }
    return cpuInfo;
  }

  public static int getApiLevel() {
    return Build.VERSION.SDK_INT;
  }

  public static int getSdkVersion() {
    return Build.VERSION.SDK_INT;
  }

  /**
   * No device of this build is known to need the audio quirks.
   */
  public static boolean needsAudioWorkarounds() {
    return false;
  }

  /**
   * Bluetooth SCO audio needs API 8 and an adapter.
   */
  public static boolean supportsBluetooth() {
    try {
      // Any exception from the adapter lookup counts as no Bluetooth support.
      return getApiLevel() >= 8 && BluetoothAdapter.getDefaultAdapter() != null;
    } catch (Exception e) {
      return false;
    }
  }

  public static String getVersionName() {
    try {
      Context ctx = VippieApplication.getAppContext();
      return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
    } catch (Exception e) {
      // Falls back to an empty name, which collectInfo then prints after "App: ".
      return "";
    }
  }

  /** Feature switches of this build. */
  public static boolean check() {
    return true;
  }

  public static boolean getInstance() {
    return true;
  }

  public static boolean isMessagingEnabled() {
    return true;
  }

  public static boolean isCheckrateEnabled() {
    return true;
  }

  public static void collectInfo() {
    CpuInfo cpu = getCpuInfo();
    // Example of the CPU line: armVersion 7, hasNeon true and mips 38.4 give "CPU: ARMv7 neon=true
    // mips=38.4"; where armVersion stays 0 it reads ARMv0.
    info = String.format("Device: %s %s (%s)\nAndroid: %s (API %d)\nApp: %s\nCPU: ARMv%d neon=%b mips=%.1f\n",
        Build.MANUFACTURER, Build.MODEL, Build.DEVICE, Build.VERSION.RELEASE, getApiLevel(), getVersionName(),
        cpu.armVersion, cpu.hasNeon, cpu.mips);
  }

  public static void collectNetwork() {
    try {
      ConnectivityManager cm = (ConnectivityManager) VippieApplication.getAppContext()
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo ni = cm.getActiveNetworkInfo();
      // No active network is written as "none"; on an exception the previous section text is kept.
      network = "Network: " + (ni == null ? "none" : ni.getTypeName() + " " + ni.getState()) + "\n";
    } catch (Exception e) {
      Logger.warn("DeviceInfo.collectNetwork: " + e);
    }
  }

  public static void collectApps() {
    try {
      StringBuilder sb = new StringBuilder("Apps:\n");
      List<ApplicationInfo> list = VippieApplication.getAppContext().getPackageManager().getInstalledApplications(0);
      for (ApplicationInfo app : list) {
        sb.append(' ').append(app.packageName).append('\n');
      }
      // Assigned only after the full list is built, so a failure part way keeps the earlier text.
      apps = sb.toString();
    } catch (Exception e) {
      Logger.warn("DeviceInfo.collectApps: " + e);
    }
  }

  public static String getReport() {
    return info + network + apps;
  }
}
