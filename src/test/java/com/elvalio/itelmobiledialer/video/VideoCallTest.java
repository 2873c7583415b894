package com.elvalio.itelmobiledialer.video;

import static com.elvalio.itelmobiledialer.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.itelmobiledialer.switchstandin.Switch;
import com.elvalio.mobiledialer.future_technologies.future.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /**
     * The name registered both in the codec list and as a shadow encoder, so the app's lookup
     * finds the fake encoder.
     */
    static final String ENCODER = "c2.device.avc.encoder";
    static final int FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;
    final Application app = RuntimeEnvironment.getApplication();
    Switch sw;
    ServiceController<DialerService> service;
    Activity dialer;
    DatagramSocket peer;

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Calling the shadow first records the id as the last opened camera, which the busy-camera
         * test asserts; the throw then makes the open fail.
         */
        @Implementation
        protected static Camera open(int id) {
            ShadowCamera.open(id);
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Before
    public void setUp() throws Exception {
        // These singletons are static and outlive each test's application. Clearing them keeps
        // receivers and call-log state from a previous test out of this one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(CallLogManager.class, "instance", null);
        // The video flag is reset here because the no-video test relies on it staying false.
        SIPProvider.getInstance().VIDEO = false;
        // Camera 0 always faces back. Tests that need a front camera add it as id 1 before start.
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // The app decides whether video is available from this codec list entry;
        // aDeviceWithoutVideo clears it to test the opposite.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(ENCODER).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240)).build())
                .build());
        // The codec copies input to output, so camera bytes come out unchanged as the RTP payload
        // that sendFrame returns. Payloads must fit the 64-byte buffers.
        ShadowMediaCodec.addEncoder(ENCODER, new CodecConfig(64, 64, (in, out) -> out.put(in)));
        sw = Switch.start();
        // Operator 77 has video turned on. Accounts 1001 and 1002 both exist, so the app (1001)
        // and the peer socket (1002) can each register.
        sw.addOperator("77", "Telecom").video = true;
        sw.addAccount("1001", "secret", "0");
        sw.addAccount("1002", "pass", "0");
        // Credentials saved under these preference keys make the app log in as 1001 on operator
        // 77. commit writes them before the app starts.
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("op_code", "77")
                .putString("username", "1001").putString("password", "secret").commit();
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        sw.stop();
    }

    static void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Setting up RootActivity makes the app start DialerService. The test builds the service from
     * that started intent and runs its start command. It then waits for SIP registration, so the
     * tests begin only once the app is registered.
     */
    void start() throws Exception {
        dialer = Robolectric.buildActivity(RootActivity.class).setup().get().getCurrentActivity();
        service = Robolectric.buildService(DialerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await(() -> SIPProvider.registered);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs the work the click posted, so its effects are visible when click returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The add_contact button serves as the video call button once video is available; without
     * video it starts a contact insert instead, as the last test checks.
     */
    void dialVideo() {
        ((TextView) dialer.findViewById(R.id.number)).setText("4930123456");
        click(dialer, R.id.add_contact);
    }

    <T extends Activity> T screen(Class<T> type) throws Exception {
        // A one-element array lets the lambda store the polled intent. Each call consumes one
        // started intent, checks its class, and returns the created and resumed screen.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /**
     * Robolectric does not create surfaces, so the test invokes each registered callback by hand.
     * This is where the screens open the camera or the encoder.
     */
    static void surfaceCreated(Activity screen, int id) {
        FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(id)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void outgoingVideoCallPreviewsTheFrontCameraUntilAnsweredAndEnded() throws Exception {
        // With a front camera present, the preview must open id 1 rather than the back camera 0.
        camera(1, FRONT);
        start();
        ImageView button = (ImageView) dialer.findViewById(R.id.add_contact);
        // The button's icon changes to the video icon only after video is enabled, so dialing
        // before that would not start a video call.
        await(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_video_call_button);
        dialVideo();
        OutgoingVideoCallerAcitivity outgoing = screen(OutgoingVideoCallerAcitivity.class);
        surfaceCreated(outgoing, R.id.preview_surface);
        assertEquals(FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(outgoing.camera).isPreviewing());
        // The frame screen appears once the switch answers, and the preview screen is then
        // finishing.
        VideoCallFrameActivity frame = screen(VideoCallFrameActivity.class);
        assertTrue(outgoing.isFinishing());
        click(frame, R.id.endcall_button);
        // Ending the call finishes the frame asynchronously, hence the wait.
        await(frame::isFinishing);
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aCameraThatCannotOpenRejectsTheCallAndTellsTheUser() throws Exception {
        start();
        dialVideo();
        OutgoingVideoCallerAcitivity outgoing = screen(OutgoingVideoCallerAcitivity.class);
        // The surface is created only after the call state reaches 2, so the camera failure hits a
        // call already in place. The final wait expects the switch to drop it and the state to
        // return to 0.
        await(() -> SIPProvider.getInstance().getCallState() == 2);
        surfaceCreated(outgoing, R.id.preview_surface);
        // No front camera exists in this test, so the open that BusyCamera makes fail is the back
        // camera.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertEquals(app.getString(R.string.failed_camera_open), ShadowToast.getTextOfLatestToast());
        assertTrue(outgoing.isFinishing());
        await(() -> sw.calls.isEmpty() && SIPProvider.getInstance().getCallState() == 0);
    }

    static InetSocketAddress address(String hostAndPort) {
        String[] parts = hostAndPort.split(":");
        return new InetSocketAddress(parts[0], Integer.parseInt(parts[1]));
    }

    /** The second client 1002 sends a request (none if method is null) and awaits the reply status. */
    SipMessage peer(String method, String callId, int status) throws Exception {
        if (method != null) {
            // REGISTER names 1002 and other requests name 1001. The Password and Expires headers
            // go on every request.
            byte[] data = SipMessage.request(method, method.equals("REGISTER") ? "1002" : "1001").set("Call-ID", callId)
                    .set("CSeq", "1 " + method).set("From", "1002").set("Call-Type", 1).set("Password", "pass")
                    .set("Expires", 3600).encode();
            peer.send(new DatagramPacket(data, data.length));
        }
        // Replies with another status or Call-ID, for example an intermediate one, are skipped.
        // receive throws once the 5-second timeout passes without a packet, so a missing reply
        // fails the test instead of hanging it.
        while (true) {
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            peer.receive(packet);
            SipMessage reply = SipMessage.parse(packet.getData(), packet.getLength());
            if (reply.status == status && reply.get("Call-ID").equals(callId)) {
                return reply;
            }
        }
    }

    VideoCallFrameActivity acceptIncoming() throws Exception {
        start();
        peer = new DatagramSocket();
        peer.setSoTimeout(5000);
        // The peer sends to the host and port in the app's own resources, the same server the app
        // registers with.
        peer.connect(address(app.getString(R.string.provisioning_host) + ":" + app.getResources().getInteger(R.integer.provisioning_port)));
        // The peer registers under Call-ID r, then invites 1001 as call a and waits for 180
        // ringing, which shows the incoming screen to accept.
        peer("REGISTER", "r", 200);
        peer("INVITE", "a", 180);
        click(screen(IncomingVideoCallAcitivity.class), R.id.accept_button);
        return screen(VideoCallFrameActivity.class);
    }

    @Test
    public void incomingVideoCallIsAcceptedIntoTheCallOrRejected() throws Exception {
        acceptIncoming();
        // Call a ends with BYE. Call b is declined, and the peer then only waits, with no request,
        // for the 603 reply.
        peer("BYE", "a", 200);
        peer("INVITE", "b", 180);
        click(screen(IncomingVideoCallAcitivity.class), R.id.decline_button);
        peer(null, "b", 603);
    }

    @Test
    public void inTheCallFramesAreEncodedToThePeerCamerasSwitchAndDtmfIsSent() throws Exception {
        camera(1, FRONT);
        VideoCallFrameActivity frame = acceptIncoming();
        DatagramSocket rtp = new DatagramSocket();
        rtp.setSoTimeout(5000);
        // The 200 reply to call a carries the app's media address in its Media header. The test
        // sends it a 12-byte packet, the size of a bare RTP header, from the socket that then
        // receives the frames.
        rtp.send(new DatagramPacket(new byte[12], 12, address(peer(null, "a", 200).get("Media"))));
        surfaceCreated(frame, R.id.encoding_surface);
        // The front camera is used first because it was added; switching then opens camera 0, and
        // the next frame carries the back camera's bytes.
        assertEquals("front", sendFrame("front", rtp));
        click(frame, R.id.cameraSwitchButton);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertEquals("back", sendFrame("back", rtp));
        click(frame, R.id.handle);
        click(frame, R.id.cp_nine);
        // The handle opens the keypad. Pressing nine must reach the switch as digit 9 on call a.
        await(() -> sw.calls.get("a").digits.toString().equals("9"));

        // Replacing the encoder with one that throws on configure makes a second frame screen,
        // built from the same intent, show could_not_load_encoder and finish when its encoding
        // surface is created.
        ShadowMediaCodec.addEncoder(ENCODER, new CodecConfig(64, 64, new CodecConfig.Codec() {
            public void process(ByteBuffer in, ByteBuffer out) {
            }

            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                throw new IllegalStateException();
            }
        }));
        VideoCallFrameActivity failed = Robolectric.buildActivity(VideoCallFrameActivity.class, frame.getIntent()).setup().get();
        surfaceCreated(failed, R.id.encoding_surface);
        assertEquals(app.getString(R.string.could_not_load_encoder), ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
    }

    /** The payload of the next video packet that reaches the peer after the camera gives the data. */
    static String sendFrame(String data, DatagramSocket media) throws Exception {
        // The preview callback goes to the camera the app keeps in a static field of
        // CameraManager; the bytes pass through the copying encoder.
        shadowOf((Camera) ReflectionHelpers.getStaticField(CameraManager.class, "camera")).invokePreviewCallback(data.getBytes());
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        // Packets are read until one has RTP payload type 97, the low 7 bits of byte 1. For
        // example, 0xE1 masks to 0x61, which is 97, with the marker bit dropped. The loop gives up
        // after 500 packets.
        for (int i = 0; i < 500 && (packet.getLength() < 2 || (packet.getData()[1] & 0x7f) != 97); i++) {
            media.receive(packet);
        }
        // The payload is taken as everything after the 12-byte fixed RTP header.
        return new String(packet.getData(), 12, packet.getLength() - 12);
    }

    @Test
    public void aDeviceWithoutVideoTellsTheUserOnceAndOffersNoVideo() throws Exception {
        // With no encoder in the codec list, the app finds no video support, shows its toast
        // exactly once, and dialing opens a contact insert instead.
        ShadowMediaCodecList.reset();
        start();
        assertEquals(app.getString(R.string.video_calling_is_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        dialVideo();
        assertEquals(Intent.ACTION_INSERT, shadowOf(app).getNextStartedActivity().getAction());
    }
}
