/*
 * Places a video call from alice to her own address, answers it on the calling screen, and checks
 * video in both directions. Camera preview frames pushed through the camera shadow must come back
 * as decoded pixels in the remote VideoView's render thread, and a display turned a quarter must
 * make a new render thread rotate its canvas by -90 degrees. A second test starts the video
 * receiver on an SDP file written to the cache directory and releases it. The host is built inside
 * each test and stopped in tearDown.
 */
package com.cynelix.mobile.dialer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.cynelix.mobile.AppHost;
import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.dialer.CallingActivity;
import com.jalvatra.sip.Call;
import com.jalvatra.sip.SipCallsManager;
import com.jalvatra.sip.SipUri;
import com.jalvatra.video.Video;
import com.jalvatra.video.VideoReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A video call to the own address: its far end sends back what it receives, so the camera's
 * frames, once encoded, come out of the stand-in's decoder into the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest
{
    /**
     * Built in each test body rather than by a rule, so the first test can add the front camera's
     * info before the host registers alice.
     */
    private AppHost host;

    @After
    public void tearDown()
    {
        host.stop();
    }

    @Test
    public void videoCallSendsCameraFramesAndRendersReceivedOnes() throws Exception
    {
        host = new AppHost();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is described as front-facing before anything asks for camera info.
        ShadowCamera.addCameraInfo(0, front);
        host.register("alice", "alice-pw");

        SipCallsManager calls = VippieApplication.getSipManager().getCallsManager();
        // Calling one's own address puts two calls in the manager, the outgoing leg and the
        // incoming one, hence the count of 2 awaited below.
        calls.makeCall(VippieApplication.toProxiedSipUri(SipUri.parse("alice")), 1);
        assertTrue(host.waitFor(30000, () -> calls.getCallCount() == 2 && calls.getCurrentCall().getState() == 1));
        // Declarators are evaluated left to right, so the first queued calling-screen intent
        // becomes incoming and the second outgoing.
        Intent incoming = next(), outgoing = next();
        ActivityController<CallingActivity> controller = Robolectric.buildActivity(CallingActivity.class, outgoing).setup();
        CallingActivity screen = controller.get();
        // The screen built for the outgoing leg is handed the incoming intent through newIntent,
        // so this one screen answers the call.
        controller.newIntent(incoming);
        screen.findViewById(R.id.calling_answer).performClick();
        Call call = calls.getCurrentCall();
        assertTrue(host.waitFor(30000, () -> call.getState() == 4 && call.isVideoCall()));
        host.pump();

        VideoView remote = (VideoView) screen.findViewById(R.id.calling_video_remote);
        CameraPreview local = (CameraPreview) screen.findViewById(R.id.calling_video_local);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.calling_video_content).getVisibility());
        assertTrue(remote.isPlaying(call));

        // The video button turns sending on; frames are fed only once the call has video enabled
        // and the local preview is running.
        screen.findViewById(R.id.calling_video).performClick();
        assertTrue(host.waitFor(30000, () -> call.isVideoEnabled() && local.running));
        // width*height*3/2 bytes is the size of a 4:2:0 YUV frame such as NV21, the platform's
        // default preview format; 320x240 gives 115200 bytes, all set to 0x40, so a decoded pixel
        // should read opaque grey 0xff404040.
        byte[] frame = new byte[local.config.width * local.config.height * 3 / 2];
        Arrays.fill(frame, (byte) 0x40);
        // Each poll pushes the frame again and then reads the pixels the render thread last
        // decoded, so the wait covers the time the encoded frame takes to come back.
        assertTrue(host.waitFor(30000, () -> {
            shadowOf(local.camera).invokePreviewCallback(frame);
            int[] pixels = pixels(remote);
            return pixels != null && pixels[0] == 0xff404040;
        }));

        // the display turned a quarter: frames are drawn turned back by it
        VideoRenderThread playing = remote.renderThread;
        // The playing thread is stopped and joined first, so the turns recorded below come only
        // from the new thread.
        remote.stop();
        playing.join();
        shadowOf(screen.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The new thread draws the call held by the view, so the call is put back for it and
        // cleared once the thread has ended.
        remote.call = call;
        // The render thread adds angles while the test thread reads them, hence a list that is
        // safe for concurrent use.
        List<Float> turns = new CopyOnWriteArrayList<Float>();
        VideoRenderThread turned = new VideoRenderThread(remote, holder(turns));
        turned.start();
        assertTrue(host.waitFor(30000, () -> !turns.isEmpty()));
        turned.stopPlayback();
        turned.join();
        remote.call = null;
        // With ROTATION_90 the first rotation must be -90 degrees, turning the frame back by the
        // display's quarter turn.
        assertEquals(-90f, turns.get(0), 0f);

        screen.findViewById(R.id.calling_hangup).performClick();
        assertTrue(host.waitFor(30000, () -> screen.isFinishing()));
        // Hang-up must stop the camera preview and leave the remote view with no render thread.
        assertTrue(!local.running && remote.renderThread == null);
    }

    @Test
    public void receiverStartsOnSdpEndingInBlankLine() throws Exception
    {
        host = new AppHost();
        // The SDP lines end in CRLF and the text ends with an empty line; the test passes when
        // start reads it without throwing.
        File sdp = new File(host.app.getCacheDir(), "video1.sdp");
        Files.write(sdp.toPath(), ("v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=pjmedia\r\nt=0 0\r\n"
                + "m=video 5004 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n\r\n").getBytes("US-ASCII"));
        Video.getInstance().getReceiver().start(sdp.getPath());
        VideoReceiver.release();
    }

    /** a surface whose canvas records the turns it is given */
    private static SurfaceHolder holder(List<Float> turns)
    {
        // Rotate is overridden only to record the angle instead of turning anything.
        Canvas canvas = new Canvas()
        {
            @Override
            public void rotate(float degrees)
            {
                turns.add(degrees);
            }
        };
        // A dynamic proxy implements SurfaceHolder: lockCanvas returns the recording canvas and
        // every other method returns null, so posting the canvas does nothing.
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
    }

    /** the calling screen's intent the app started last */
    private Intent next()
    {
        // Removes the next started intent from the queue and checks that it resolves to
        // CallingActivity.
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), host.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    /** the frame the render thread last read from the decoder */
    private static int[] pixels(VideoView view)
    {
        // pixels is private to the render thread, so it is read by reflection; a view with no
        // thread yields null and the caller's wait keeps polling.
        VideoRenderThread thread = view.renderThread;
        try
        {
            Field field = VideoRenderThread.class.getDeclaredField("pixels");
            field.setAccessible(true);
            return thread == null ? null : (int[]) field.get(thread);
        }
        catch (ReflectiveOperationException e)
        {
            // A reflection failure is turned into an AssertionError so the test fails with its
            // cause.
            throw new AssertionError(e);
        }
    }
}
