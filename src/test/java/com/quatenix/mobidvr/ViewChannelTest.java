/*
 * Runs View_Channel against a local DVR server held in dvr, which records each request as a line
 * of text. Results are checked through the screen's labels, channel buttons, backgrounds and image
 * views. The activity connects from its own threads, so each test calls waitFor(), which advances
 * the main looper as real time passes until a label, a request or a shown bitmap appears. Channels
 * count from 0 in the recorded requests, such as "open channel 0", while the screen shows CH.1 for
 * channel 0. tearDown() destroys any activity still alive and closes the server so its sockets and
 * threads end.
 */
package com.quatenix.mobidvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.DvrStandIn;

/** The live view: View_Channel against the DVR and DDNS stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ViewChannelTest {
    /**
     * A fixed clock in UTC gives every frame the same stamp, so label_time_stamp can be checked
     * against one exact string.
     */
    private static final ZoneId ZONE = ZoneId.of("UTC");
    private DvrStandIn dvr;
    private ActivityController<View_Channel> controller;
    private View_Channel view;

    /**
     * Port 0 lets the system pick a free port, read back with dvr.port(). ptz holds channel
     * numbers counted from 0, and names maps DDNS names to addresses.
     */
    private void standIn(int cameras, Set<Integer> ptz, Map<String, String> names) throws Exception {
        dvr = new DvrStandIn(0, "admin", "1234", cameras, ptz, names,
                Clock.fixed(Instant.parse("2026-12-10T13:45:30Z"), ZONE));
    }

    private void connect(String address, int port, String user, String password) {
        // These are the extras MobDVR's Conn button puts in its intent. setup() takes the activity
        // through resume, which starts the connection.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), View_Channel.class)
                .putExtra("site_name", "Warehouse").putExtra("site_ip", address).putExtra("site_port", port)
                .putExtra("user_id", user).putExtra("user_pwd", password);
        controller = Robolectric.buildActivity(View_Channel.class, intent).setup();
        view = controller.get();
    }

    private void connect() {
        connect("localhost", dvr.port(), "admin", "1234");
    }

    /** Runs the main looper while real time passes, until the condition holds. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 50 ms looper time and a 50 ms sleep, about 15 s of real sleep in
        // all. The condition is checked right after each idle, so work the network side posted to
        // the main thread has run first.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void waitForState(String state) throws InterruptedException {
        waitFor(state, () -> state.equals(text(R.id.label_connstate)));
    }

    private void waitForRequest(String request) throws InterruptedException {
        waitFor(request, () -> dvr.requests().contains(request));
    }

    /** The bitmap an image view shows, other than the chlogo placeholder shown before any frame. */
    private Bitmap shown(int id) {
        Drawable d = ((ImageView) view.findViewById(id)).getDrawable();
        Bitmap bitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // Bitmaps are compared by identity, so a caller can hold one frame and wait for a
        // different one.
        return bitmap == null || shadowOf(d).getCreatedFromResId() == R.drawable.chlogo ? null : bitmap;
    }

    /** Channel button index + 1: the ids keep the first R.java's values, a table row's id after each four. */
    private Button button(int index) {
        // Index 4 gives Button01 + 5 and index 15 gives Button01 + 18, one id skipped for each
        // full row before it.
        return (Button) view.findViewById(R.id.Button01 + index + index / 4);
    }

    private static int background(View v) {
        // The resource id the background came from, which is how the pressed, selected and PTZ
        // images are told apart.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static void touch(View v, int action) {
        // Down time equals event time and the point is (1, 1). Down and up are sent separately so
        // the pressed look can be checked in between.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 16; i++) labels.add(button(i).getText().toString());
        return labels;
    }

    @After
    public void tearDown() throws Exception {
        // Tests that leave the activity already destroyed skip this step.
        if (controller != null && !view.isDestroyed()) controller.pause().stop().destroy();
        if (dvr != null) dvr.close();
    }

    @Test
    public void connectLogsInAndShowsTheChannelButtons() throws Exception {
        standIn(4, Set.of(), Map.of());
        connect();
        waitForState("Connected");
        // Warehouse is shown cut to six characters, and channel 0 appears as CH.1.
        assertEquals("Wareho [CH.1]", text(R.id.label_conn_channel));
        // Four cameras label four buttons; the other twelve stay blank.
        assertEquals(List.of("1", "2", "3", "4", "", "", "", "", "", "", "", "", "", "", "", ""), labels());
        waitForRequest("open channel 0");
        // The handshake order of the first five requests.
        assertEquals(List.of("HW info", "protocol version", "OS info", "login admin", "open channel 0"),
                dvr.requests().subList(0, 5));
    }

    @Test
    public void liveVideoShowsEachFrameWithItsTimeStampAndResolution() throws Exception {
        standIn(4, Set.of(), Map.of());
        connect();
        waitFor("a frame", () -> shown(R.id.ImageView_Video) != null);
        Bitmap frame = shown(R.id.ImageView_Video);
        assertEquals(352, frame.getWidth());
        assertEquals(240, frame.getHeight());
        // A second, different bitmap shows the stream keeps running rather than stopping after one
        // picture.
        waitFor("the next frame", () -> shown(R.id.ImageView_Video) != frame);
        assertEquals("2026-12-10 13:45:30", text(R.id.label_time_stamp));
        assertEquals("352 x 240", text(R.id.label_resolution));
        // Button index 0 keeps the selected look of the current channel.
        assertEquals(R.drawable.chbtnup, background(button(0)));
    }

    @Test
    public void changingChannelReconnectsAndOpensTheNewChannel() throws Exception {
        standIn(4, Set.of(), Map.of());
        connect();
        waitForRequest("open channel 0");
        waitForState("Connected");
        // While pressed, the touched button shows chbtndown and the old channel's button goes back
        // to normal; on release the new button takes the selected look.
        touch(button(2), MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.chbtndown, background(button(2)));
        assertEquals(R.drawable.chbtnnormal, background(button(0)));
        touch(button(2), MotionEvent.ACTION_UP);
        assertEquals(R.drawable.chbtnup, background(button(2)));
        waitForRequest("open channel 2");
        // Button index 2 is channel 2 on the wire and CH.3 on screen.
        waitFor("CH.3", () -> text(R.id.label_conn_channel).equals("Wareho [CH.3]"));
        List<String> got = dvr.requests();
        // Counting back from the new open, "close channel 0" comes five requests earlier and the
        // login just before. So a change closes the channel, redoes the handshake and logs in
        // again before opening.
        assertEquals("close channel 0", got.get(got.indexOf("open channel 2") - 5));
        assertEquals("login admin", got.get(got.indexOf("open channel 2") - 1));
        waitFor("a frame", () -> shown(R.id.ImageView_Video) != null);
    }

    @Test
    public void ptzPadSendsCommandsForTheCurrentChannel() throws Exception {
        standIn(4, Set.of(0), Map.of());
        connect();
        waitFor("a frame", () -> shown(R.id.ImageView_Video) != null);
        // Releasing a touch on the video turns the buttons into the PTZ pad when the current
        // channel has PTZ.
        touch(view.findViewById(R.id.ImageView_Video), MotionEvent.ACTION_UP);
        assertEquals(R.drawable.ptz_ul, background(button(0)));
        assertEquals(R.drawable.ptz_zoom_out, background(button(15)));
        assertEquals("Up L", button(0).getText().toString());

        // Button index 1 is up: pressing it sends the up command and shows its overlay, and
        // releasing it sends stop and clears the overlay.
        touch(button(1), MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.ptz_u_dn, background(button(1)));
        waitForRequest("PTZ channel 0 command " + View_Channel.PTZ_CONTROL_UP);
        waitFor("the up overlay", () -> shown(R.id.PTZActionImage_Up) != null);
        touch(button(1), MotionEvent.ACTION_UP);
        waitForRequest("PTZ channel 0 command " + View_Channel.PTZ_CONTROL_STOP);
        waitFor("no overlay", () -> shown(R.id.PTZActionImage_Up) == null);

        // Button index 14 sends zoom in while pressed.
        touch(button(14), MotionEvent.ACTION_DOWN);
        waitForRequest("PTZ channel 0 command " + View_Channel.PTZ_CONTROL_ZOOM_IN);
        touch(button(14), MotionEvent.ACTION_UP);

        // A round trip through landscape keeps the pad showing when portrait comes back.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        waitFor("a wide frame", () -> shown(R.id.ImageView_Video_Wide) != null);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(R.drawable.ptz_ul, background(button(0)));

        // Pressing and releasing button index 3 while the pad shows brings back the channel
        // buttons, with CH.1 still selected.
        touch(button(3), MotionEvent.ACTION_DOWN);
        touch(button(3), MotionEvent.ACTION_UP);
        assertEquals("1", button(0).getText().toString());
        assertEquals(R.drawable.chbtnup, background(button(0)));
    }

    @Test
    public void noPtzPadOnAChannelWithoutPtz() throws Exception {
        standIn(4, Set.of(), Map.of());
        connect();
        waitFor("a frame", () -> shown(R.id.ImageView_Video) != null);
        // Channel 0 has no PTZ here, so the tap leaves the channel buttons in place.
        touch(view.findViewById(R.id.ImageView_Video), MotionEvent.ACTION_UP);
        assertEquals("1", button(0).getText().toString());
        assertEquals(R.drawable.chbtnup, background(button(0)));

        waitForState("Connected");
        // Switches to the fourth channel (channel 3 on the wire) and waits for one of its frames
        // before tapping again.
        touch(button(3), MotionEvent.ACTION_DOWN);
        touch(button(3), MotionEvent.ACTION_UP);
        Bitmap before = shown(R.id.ImageView_Video);
        waitFor("a frame of channel 4", () -> shown(R.id.ImageView_Video) != before);
        touch(view.findViewById(R.id.ImageView_Video), MotionEvent.ACTION_UP);
        assertEquals("1", button(0).getText().toString());
    }

    @Test
    public void landscapeShowsTheVideoAloneAndPortraitBringsTheButtonsBack() throws Exception {
        standIn(4, Set.of(), Map.of());
        connect();
        waitForState("Connected");
        waitFor("a frame", () -> shown(R.id.ImageView_Video) != null);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The landscape layout has neither the buttons nor the state label, so both lookups give
        // null.
        assertNull(view.findViewById(R.id.Button01));
        assertNull(view.findViewById(R.id.label_connstate));
        waitFor("a wide frame", () -> shown(R.id.ImageView_Video_Wide) != null);

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals("1", button(0).getText().toString());
        assertEquals("Wareho [CH.1]", text(R.id.label_conn_channel));
        assertEquals("Connected", text(R.id.label_connstate));
        waitFor("a frame", () -> shown(R.id.ImageView_Video) != null);
        waitFor("the resolution", () -> text(R.id.label_resolution).equals("352 x 240"));
        // Rotation keeps the connection open: the channel is never closed.
        assertFalse(dvr.requests().contains("close channel 0"));
    }

    @Test
    public void leavingClosesTheChannelAndTheConnection() throws Exception {
        standIn(4, Set.of(), Map.of());
        connect();
        waitForRequest("open channel 0");
        // Pausing and stopping are enough to close the channel; destroy is left to tearDown().
        controller.pause().stop();
        waitForRequest("close channel 0");
        assertFalse(view.IsAlive());
    }

    @Test
    public void loginErrorsAndNoDvrShowTheirState() throws Exception {
        standIn(4, Set.of(), Map.of());
        // A wrong password and an unknown user each get their own state, and each activity is
        // destroyed before the next one connects.
        connect("localhost", dvr.port(), "admin", "wrong");
        waitForState("Wrong Password");
        controller.pause().stop().destroy();

        connect("localhost", dvr.port(), "guest", "1234");
        waitForState("Unregistered User");
        controller.pause().stop().destroy();

        int free;
        // The port comes from a socket that is closed at once, so nothing listens there and the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            free = s.getLocalPort();
        }
        connect("localhost", free, "admin", "1234");
        waitForState("Disconnected");
    }

    @Test
    public void aDvrThatClosesOrResetsTheConnectionShowsDisconnected() throws Exception {
        standIn(4, Set.of(), Map.of());
        connect();
        waitForState("Connected");
        // Closing the server also closes the open connection, which the activity shows as
        // Disconnected.
        dvr.close();
        waitForState("Disconnected");
        controller.pause().stop().destroy();

        // A bare server that reads requests but never answers them.
        try (ServerSocket server = new ServerSocket(0)) {
            connect("localhost", server.getLocalPort(), "admin", "1234");
            Socket dvrSide = server.accept();
            DataInputStream in = new DataInputStream(dvrSide.getInputStream());
            // Each request is a 12-byte header (id, a zero word, body length) followed by the
            // body; four requests are read and skipped.
            for (int i = 0; i < 4; i++) {
                in.readInt();
                in.readInt();
                in.skipNBytes(in.readInt());
            }
            waitForState("Trying to connect");
            // Linger on with a timeout of 0 makes close() send a TCP reset instead of an orderly
            // close.
            dvrSide.setSoLinger(true, 0);
            dvrSide.close();
            waitForState("Disconnected");
        }
    }

    @Test
    public void aDvrWithoutCamerasShowsNoCamera() throws Exception {
        standIn(0, Set.of(), Map.of());
        connect();
        waitForState("No Camera");
        // With no cameras, no channel is ever opened.
        assertFalse(dvr.requests().stream().anyMatch(r -> r.startsWith("open channel")));
    }

    @Test
    public void ddnsAddressIsUsedWhenItsAnswerHasTheMarker() throws Exception {
        // mydvr maps to localhost, so connecting to mydvr works only through the DDNS answer, and
        // that lookup is the first request recorded.
        standIn(4, Set.of(), Map.of("mydvr", "localhost"));
        connect("mydvr", dvr.port(), "admin", "1234");
        waitForState("Connected");
        assertEquals("DDNS mydvr", dvr.requests().get(0));
        controller.pause().stop().destroy();

        // A name not in the map is still looked up; the answer lacks the marker, so localhost is
        // used as given.
        connect("localhost", dvr.port(), "admin", "1234");
        waitForRequest("DDNS localhost");
        waitForState("Connected");
    }
}
