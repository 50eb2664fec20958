package com.jalvatra.video;

import com.jalvatra.util.Logger;

/**
 * Wraps the single native encoder; started keeps start() and stop() from running twice.
 */
public final class VideoSender {
	private boolean started = false;

	private String host;
	private int port;
	private int width;
	private int height;

	private int fps;
	private int bitrate;
	private int payloadType;
	private int codec;

	/**
	 * ctor
	 */
	VideoSender() {
	};

	/**
	 * Start video encoding. If video encoding already started, method returns
	 * without execution, else starts video streaming.
	 * 
	 * @param fps
	 *            - fps of encoding
	 * @param width
	 *            - width of video image
	 * @param height
	 *            - height of video image
	 * @param bitrate
	 *            - video encoder bitrate
	 * @param sdpDescription
	 *            - sdp description, parsed in this method.
	 * @throws VideoException
	 *             - encoder start error
	 */
	public final void start(int fps, // 1-25 
			int width, // <= 640(WIDTH_MAX)
			int height, // <= 480(HEIGHT_MAX)
			int bitrate, // >= 48000(BITRATE_MIN) <= 768000(BITRATE_MAX)
			String sdpDescription,
			boolean multiplexModeOff, int ConferenceParticipants ) throws VideoException {

		if (started) {
			Logger.logWarning( "VideoSender: start: already started");
			return;
		}

		// Each setter throws on out-of-range input before the SDP is read, leaving started false.
		this.setFps(fps);
		this.setSize(width, height);
		this.setbitRate(bitrate);

		parseSdp(sdpDescription);

		if (host == null || port <= 0 || codec <= 0) {
			Logger.log( "VideoSender: start: mServer=" + host
					+ " mPort=" + port + " mCodec=" + codec);
			reset();
			throw new VideoException("VideoSender: start: parameter check ERROR");
		}
		// Set before senderInit, so after a native failure the sender still counts as started, and
		// stop() is needed before start() can run again.
		started = true;

		if(Video.senderInit(host, port, this.width, this.height,
				this.fps, codec, this.bitrate, payloadType, multiplexModeOff, ConferenceParticipants) != 0) {
			throw new VideoException("VideoSender: start: native ERROR");
		}

	}

	/**
	 * Encodes the frame and sends it to the other party.
	 * @param yuv
	 *            - yuv frame
	 * @param video_frame_length
	 *            - length of yuv frame
	 */
	public static void writeFrame(byte[] yuv, int video_frame_length,
			boolean SaveYuvToFile) throws VideoException {

		// Static, so it does not consult started.
		int nError = Video.writeFrame(yuv,video_frame_length, SaveYuvToFile);
		if (nError < 0) throw new VideoException();

	}

	/**
	 * Stop video encoding and set status of sender as released state.
	 */
	public final void stop() {
		if (!started) {
			Logger.logWarning( "VideoSender: stop: not started");
			return;
		}
		started = false;
		Video.senderFree();
		reset();
	}

	/**
	 * Parsing of sdp message, determine server, port and expected codec
	 * 
	 * @param sdp
	 *            - sdp description
	 * @return true if a video media line was found
	 */
	private boolean parseSdp(final String sdp) {
		boolean bReturn = false;
		// Splits on '\n' only; with CRLF text a trailing '\r' stays on each line, which the trim()
		// calls and indexOf matching tolerate.
		String[] pLines = sdp.split("\n");
		int nLineCount = pLines.length;
		int i = 0;
		while (i < nLineCount) {
			String pLine = pLines[i];
			if (pLine.length() == 0) {
				++i;
				continue;
			}

			if (pLine.charAt(0) == 'o') {
				int i1 = pLine.indexOf("IP4");
				if (i1 >= 0) {
					i1 += "IP4".length();
					host = pLine.substring(i1).trim();
				} else {
					host = null;
				}
			} else if (pLine.charAt(0) == 'm') {
				int i1 = pLine.indexOf("video");
				if (i1 > 0) { // m=video 5004 RTP/AVP 96
					i1 += "video".length();
					// Moves past the m= line so the inner loop starts on the attribute lines.
					++i;
					try {
						String[] pParams = pLine.substring(i1).trim()
								.split(" ");
						port = Integer.parseInt(pParams[0].trim());
						// For "m=video 5004 RTP/AVP 96", port is 5004 and payloadType 96, the
						// first listed format.
						payloadType = Integer.parseInt(pParams[2].trim());
						while (i < nLineCount) {
							pLine = pLines[i];
							if (pLine.length() == 0) {
								++i;
								continue;
							}
							if (pLine.charAt(0) == 'c') {
								int i2 = pLine.indexOf("IP4");
								if (i2 >= 0) {
									i2 += "IP4".length();
									// A c= line overrides any host taken from the o= line.
									host = pLine.substring(i2).trim();
								} else {
									host = null;
								}
							} else if (pLine.charAt(0) != 'a') {
								break;
							}
							int i2 = pLine.indexOf("rtpmap:");
							if (i2 > 0) { // a=rtpmap:96 H263-1998/90000
								i2 += "rtpmap:".length();
								String[] pParams1 = pLine.substring(i2)
										.trim().split(" ");
								int payloadType1 = Integer
										.parseInt(pParams1[0].trim());
								if (payloadType1 == payloadType) {
									pLine = pParams1[1].toUpperCase();
									// H264 is tested first, and H263-1998 before H263 because
									// "H263" is a substring of it.
									if (pLine.indexOf("H264") >= 0) {
										codec = Video.CODEC_H264;
									} else if (pLine
											.indexOf("H263-1998") >= 0) {
										codec = Video.CODEC_H263P;
									} else if (pLine.indexOf("H263") >= 0) {
										codec = Video.CODEC_H263;
									}
								}
							} else {
								pLine.indexOf("fmtp:"); // a=fmtp:96 packetization-mode=1, ignored
							}

							++i;
						}

						bReturn = true;
					} catch (Exception e) {
						// Clears the fields so start() fails its check, though true is still
						// returned.
						reset();
						Logger.logException(e);
						bReturn = true;
					}
					// the line that ended the media section is parsed again by the outer loop
					continue;
				}
			}
			++i;
		}

		return bReturn;
	}

	/**
	 * Set fps parameter of encoder
	 * 
	 * @param fps
	 *            - frame per second
	 * @throws VideoException
	 *             - encoder parameter error
	 */
	private void setFps(final int fps) throws VideoException {
		// Accepts 1 to 25 inclusive.
		if (fps <= 0 || fps > Video.FPS_MAX) {
			throw new VideoException("VideoSender: setFps: parameter check ERROR");
		} else {
			this.fps = fps;
		}
	}

	/**
	 * Set size of video image.
	 * 
	 * @param width
	 *            - image width
	 * @param height
	 *            - image height
	 * @throws VideoException
	 *             - if a parameter is out of range
	 */
	private void setSize(int width, int height) throws VideoException {
		// Both limits are inclusive, e.g. 640x480 passes and 641x480 throws.
		if (width <= 0 || width > Video.WIDTH_MAX || height <= 0
				|| height > Video.HEIGHT_MAX) {
			throw new VideoException("VideoSender: setSize: parameter check ERROR");
		} else {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Set video encoder bitrate parameter
	 * 
	 * @param bitrate
	 *            - video encoder bitrate
	 * @throws VideoException
	 *             - encoder parameter error
	 */
	private void setbitRate(int bitrate) throws VideoException {
		// Inclusive range, 48000 to 768000.
		if (Video.BITRATE_MIN > bitrate || bitrate > Video.BITRATE_MAX) {
			throw new VideoException("VideoSender: setbitRate: parameter check ERROR");
		} else {
			this.bitrate = bitrate;
		}
	}

	/**
	 * set String members to null and int members to 0
	 */
	private void reset() {
		// fps, size, bitrate and started are left untouched.
		host = null;
		port = 0;
		payloadType = 0;
		codec = 0;
	}
	
	

}
