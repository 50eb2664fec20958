/*
 * Loads the native video library when the class first initializes, choosing between a copy
 * unpacked from the APK's armeabi folder and the normally installed "video" library. A lazily
 * created singleton owns one sender and one receiver, and the receiver reference is a static field
 * set by the constructor. VideoSender and VideoReceiver reach the encoder and decoder only through
 * the static natives declared here, so the library must load first. A private callback forwards a
 * call id to the SIP service.
 */
package com.jalvatra.video;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.sip.SipManager;
import com.cynelix.mobile.util.CpuInfo;
import com.cynelix.mobile.util.DeviceInfo;
import com.jalvatra.util.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Video {
    /**
     * Codec ids run from CODEC_FIRST to CODEC_LAST, that is 1 to 3.
     */
    public static final int CODEC_FIRST = 1;
    public static final int CODEC_H263 = 1;
	public static final int CODEC_H263P = 2;
	public static final int CODEC_H264 = 3;
	public static final int CODEC_LAST = 3;

	public static final int FPS_MIN = 1;
	public static final int FPS_MAX = 25;

	public static final int WIDTH_MAX = 640;
	public static final int HEIGHT_MAX  = 480;
	
	public static final int BITRATE_MIN = 48000;
	public static final int BITRATE_MAX = 768000;

	private static final String LIBRARY_NAME = "libvideo.so";
	private static final String LIBRARY_PATH_IN = "lib/armeabi/" + LIBRARY_NAME;

	// ARMv7 devices without NEON get the armeabi build extracted from the APK
	static {
		Logger.log("Loading Video library");
		CpuInfo cpuInfo = DeviceInfo.getCpuInfo();
		// For example, armVersion 7 with hasNeon false takes the extraction path, while ARMv6, or
		// ARMv7 with NEON, uses System.loadLibrary.
		if (cpuInfo.armVersion >= 7 && !cpuInfo.hasNeon) {
			Logger.logWarning("Video: ARMv" + cpuInfo.armVersion + " without NEON!");
			loadVideoLibArmeabi();
		} else {
			System.loadLibrary("video");
		}
	}

	private static Video sInstance = null;

	private VideoSender mSender = new VideoSender();

	/**
	 * Stays null until getInstance first runs the constructor.
	 */
	private static VideoReceiver mReceiver = null;

	private Video() {
		mReceiver = new VideoReceiver();
	}

	public static final Video getInstance() {
		synchronized (Video.class) {
			if (null == sInstance) {
				sInstance = new Video();
			}
			return sInstance;
		}
	}

	public final VideoSender getSender() {
		return mSender;
	}

	public final VideoReceiver getReceiver() {
		return mReceiver;
	}

	public static void getCpuFatures() {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream("/proc/cpuinfo");
			int nLen = 4096;
			byte[] szData = new byte[nLen];
			// Logs from a single read of at most 4096 bytes; on an empty file read returns -1, the
			// String constructor throws and the catch below logs it.
			int nRead = fis.read(szData);
			Logger.log(new String(szData, 0, nRead));
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					Logger.logException(e);
				}
			}
		}
	}

	public static void loadVideoLibArmeabi() {
		ApplicationInfo ai = null;
		ZipFile zf = null;
		InputStream is = null;
		OutputStream os = null;
		byte[] szBuff = null;
		String szPath = null;
		try {
			Context ctx = VippieApplication.getAppContext();
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			ai = pi.applicationInfo;
			// Writes the copy into the app's data directory, replacing any earlier file there, and
			// it is later loaded by this absolute path.
			szPath = ai.dataDir + "/" + LIBRARY_NAME;
			try {
				zf = new ZipFile(ai.sourceDir);
			} catch (Exception e) {
				Logger.logException(e);
				// When the APK cannot be opened, no video library gets loaded.
				return;
			}
			ZipEntry ze = zf.getEntry(LIBRARY_PATH_IN);
			is = zf.getInputStream(ze);
			os = new FileOutputStream(szPath);
			int n;
			int len = 8092;
			szBuff = new byte[len];

			// Copies in chunks of up to 8092 bytes until read returns 0 or -1.
			do {
				n = is.read(szBuff);
				if (n > 0) {
					os.write(szBuff, 0, n);
				}
			} while (n > 0);
			// Flushes and closes the file before System.load reads it.
			os.flush();
			os.close();
			is.close();
			zf.close();

			System.load(szPath);

		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	private static void sendPfuCallback(int call_Id) {
		Logger.log("Video: sendPfuCallback: call_Id =" + call_Id);
		try {
			// A RemoteException is printed and not passed on.
			SipManager.getService().sendPfu(call_Id);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * VideoSender.start treats any nonzero result as failure.
	 */
	protected static final native int senderInit(String server
			, int port, int width, int height, 
			int fps, int codec,
			int bitrate, int payload, boolean multiplexModeOff, int conferenceParticipants);

	/**
	 * VideoReceiver.readFrame treats a negative result as an error.
	 */
	protected static final native int readFrame(int[] pixels, boolean savePreviewFrame);

	protected static final native void receiverStop();
	protected static final native void receiverFree();

	protected static final native int writeFrame(byte[] frame, int length, boolean savePreviewFrame);

	protected static final native int receiverInit(int codec , int parameters);
	protected static final native int receiverGetWidth();
	protected static final native int receiverGetHeight();

	protected static final native void senderFree();

}
