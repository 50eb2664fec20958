package com.jalvatra.video;

import com.jalvatra.util.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Holds stream parameters read from an SDP file; decoding itself goes through static natives in
 * Video.
 */
public final class VideoReceiver {
	private String host;
	private int port;
	private int payloadType;
	private int codec;
	private int flags;
	
	VideoReceiver() {
	}

	/**
	 * Set sdp for VideoReceiver, parsing sdp, starting receiver
	 * 
	 * @param sdpDescription
	 *            - path of the file with the sdp description
	 * @throws VideoException
	 *             - decoder start error
	 */
	public final void start(String sdpDescription) throws VideoException {

		// The result is not used; the field check below decides whether parsing succeeded.
		parseSdp(sdpDescription);

		if (host == null || port <= 0 || codec <= 0) {
			Logger.log("VideoReceiver: start: mServer=" + host + " mPort="
					+ port + " mCodec=" + codec);
			reset();
			throw new VideoException("VideoReceiver: start: parameter check ERROR");
		} 

		// flags is 0 unless setFlags ran, and -1 after a reset.
		int nError = Video.receiverInit(codec,flags);
		if(nError != 0) throw new VideoException();
	}

	//read frame
	public static void readFrame(int [] pixels) throws VideoException{
		int nError =Video.readFrame(pixels, false);
		if(nError < 0) throw new VideoException();
	}
	/**
	 * Stop the image decoding.
	 */
	public static void stop() {
		Video.receiverStop();
	}

	public static void release() {
		Video.receiverFree();
	}

	/**
	 * Get width of video image
	 * 
	 * @return image width
	 */
	public static int getWidth() {
		return Video.receiverGetWidth();
	}

	/**
	 * Get height of video image
	 * 
	 * @return image height
	 */
	public static int getHeight() {
		return Video.receiverGetHeight();
	}

	/**
	 * Parsing of sdp message, determine server, port and expected codec
	 * 
	 * @param szSdp
	 *            - path of the file with the sdp description
	 * @return true if a video media line was found
	 */
	private boolean parseSdp(String szSdp) {
		DataInputStream fis = null;
		boolean bFinish = false;
		try {
			fis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(szSdp)));
			while (fis.available() > 0) {
				String szLine = fis.readLine();
				if (szLine.length() == 0) {
					continue;
				}

				if (szLine.charAt(0) == 'o') {
					int i = szLine.indexOf("IP4");
					if (i >= 0) {
						i += "IP4".length();
						host = szLine.substring(i).trim();
					} else {
						host = null;
					}
				} else if (szLine.charAt(0) == 'm') {
					int i = szLine.indexOf("video");
					if (i > 0) { // m=video 5004 RTP/AVP 96
						i += "video".length();
						try {
							// For "m=video 5004 RTP/AVP 96" the tokens are 5004, RTP/AVP and 96,
							// giving port 5004 and payload type 96, the first format only.
							String[] pParams = szLine.substring(i).trim().split(" ");
							port = Integer.parseInt(pParams[0].trim());
							payloadType = Integer.parseInt(pParams[2].trim());
							while (fis.available() > 0) {
								szLine = fis.readLine();
								if (szLine.length() == 0) {
									continue;
								}
								if (szLine.charAt(0) == 'c') {
									int i1 = szLine.indexOf("IP4");
									if (i1 >= 0) {
										i1 += "IP4".length();
										host = szLine.substring(i1).trim();
									} else {
										host = null;
									}
								} else if (szLine.charAt(0) != 'a') {
									// The line that ends the media section has already been read
									// and is not examined again.
									break;
								}
								int i1 = szLine.indexOf("rtpmap:");
								if (i1 > 0) { // a=rtpmap:96 H263-1998/90000
									i1 += "rtpmap:".length();
									String[] pParams1 = szLine.substring(i1)
											.trim().split(" ");
									int payloadType1 = Integer.parseInt(pParams1[0]
													.trim());
									if (payloadType1 == payloadType) {
										szLine = pParams1[1].toUpperCase();
										// H263-1998 must be tested before H263, which is a
										// substring of it.
										if (szLine.indexOf("H264") >= 0) {
											codec = Video.CODEC_H264;
										} else if (szLine.indexOf("H263-1998") >= 0) {
											codec = Video.CODEC_H263P;
										} else if (szLine.indexOf("H263") >= 0) {
											codec = Video.CODEC_H263;
										}
									}
								} else {
									szLine.indexOf("fmtp:"); // a=fmtp:96 packetization-mode=1, ignored
								}
							}

							bFinish = true;
						} catch (Exception e) {
							bFinish = true;
							// A malformed media section clears all fields, so start() fails its
							// check.
							reset();
							Logger.logException(e);
						}
					}
				}
			}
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
		return bFinish;
	}

	/**
	 * Reset String members to null, Int members to 0 and flags to -1
	 */
	private void reset() {
		host = null;
		port = 0;
		payloadType = 0;
		codec = 0;
		flags = -1 ;
	}

	public final void setFlags(String flags){
		// Throws NumberFormatException for non-numeric text.
		this.flags = Integer.parseInt(flags);
	}
}
