package com.cynelix.mobile.dialer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.cynelix.mobile.AppHost;
import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.dialer.CallingActivity;
import com.jalvatra.sip.Call;
import com.jalvatra.sip.SipCallsManager;
import com.jalvatra.sip.SipUri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * A video call to the own address: its far end sends back what it receives, so the camera's
 * frames, once encoded, come out of the stand-in's decoder into the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest
{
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
        ShadowCamera.addCameraInfo(0, front);
        host.register("alice", "alice-pw");

        SipCallsManager calls = VippieApplication.getSipManager().getCallsManager();
        calls.makeCall(VippieApplication.toProxiedSipUri(SipUri.parse("alice")), 1);
        assertTrue(host.waitFor(30000, () -> calls.getCallCount() == 2 && calls.getCurrentCall().getState() == 1));
        Intent incoming = next(), outgoing = next();
        ActivityController<CallingActivity> controller = Robolectric.buildActivity(CallingActivity.class, outgoing).setup();
        CallingActivity screen = controller.get();
        controller.newIntent(incoming);
        screen.findViewById(R.id.calling_answer).performClick();
        Call call = calls.getCurrentCall();
        assertTrue(host.waitFor(30000, () -> call.getState() == 4 && call.isVideoCall()));
        host.pump();

        VideoView remote = (VideoView) screen.findViewById(R.id.calling_video_remote);
        CameraPreview local = (CameraPreview) screen.findViewById(R.id.calling_video_local);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.calling_video_content).getVisibility());
        assertTrue(remote.isPlaying(call));

        screen.findViewById(R.id.calling_video).performClick();
        assertTrue(host.waitFor(30000, () -> call.isVideoEnabled() && local.running));
        byte[] frame = new byte[local.config.width * local.config.height * 3 / 2];
        Arrays.fill(frame, (byte) 0x40);
        assertTrue(host.waitFor(30000, () -> {
            shadowOf(local.camera).invokePreviewCallback(frame);
            int[] pixels = pixels(remote);
            return pixels != null && pixels[0] == 0xff404040;
        }));

        screen.findViewById(R.id.calling_hangup).performClick();
        assertTrue(host.waitFor(30000, () -> screen.isFinishing()));
        assertTrue(!local.running && remote.renderThread == null);
    }

    /** the calling screen's intent the app started last */
    private Intent next()
    {
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), host.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    /** the frame the render thread last read from the decoder */
    private static int[] pixels(VideoView view)
    {
        VideoRenderThread thread = view.renderThread;
        try
        {
            Field field = VideoRenderThread.class.getDeclaredField("pixels");
            field.setAccessible(true);
            return thread == null ? null : (int[]) field.get(thread);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }
}
