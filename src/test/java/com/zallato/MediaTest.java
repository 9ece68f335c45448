/*
 * Checks that a PlayerView node plays a locally served WAV clip and how its player ties to a
 * start/stop button, a toggle, pager pages and the activity lifecycle, and that ad nodes nest as
 * views. Each player test serves the clip through serveClip and launches a screen. It then calls
 * prepared, which is the wait point: the player must know the 20 s duration before any seek or
 * play is checked. The tests then click buttons, move the pager or step the ActivityController,
 * and read player state and the "position" attribute that the activity writes back into the widget
 * tree.
 */
package com.zallato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zallato.activities.DynamicActivity;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Players on served media, their start/stop button, toggles, pages and lifecycle; ad views. */
public class MediaTest extends AppTest {

    /** Serves 20 s of 8 kHz 16-bit mono silence as a WAV file at /clip.wav; returns its url. */
    private String serveClip() {
        // Sample bytes: 20 s × 8000 samples/s × 2 bytes = 320000. ByteBuffer.allocate zero-fills,
        // so every sample byte left unwritten is silence.
        int data = 20 * 8000 * 2;
        // Holds 44 header bytes, the size of a plain PCM WAV header, followed by the data. RIFF
        // stores its integers little-endian.
        ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the total minus 8, which is 36 + data. The 16-byte fmt chunk gives PCM
        // format 1, one channel, 8000 Hz, a byte rate of 16000 (8000 × 2), a block align of 2 and
        // 16 bits per sample. Only these 44 bytes are written; the rest stays zero.
        wav.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        // Every request to this path gets the whole clip, so the player's repeated requests after
        // a rebuild all succeed.
        server.createContext("/clip.wav", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            // The declared length is the capacity, and it matches wav.array(), which writes the
            // whole backing array whatever the buffer's position. A length mismatch would break
            // the exchange.
            exchange.sendResponseHeaders(200, wav.capacity());
            // Closing the body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(wav.array());
            }
        });
        // This url is what the screens give as the player's uri attribute.
        return base + "/clip.wav";
    }

    /** Launches the app on the served document, as AppTest.launchOn does, keeping the controller. */
    private ActivityController<DynamicActivity> open(String path, String document) throws InterruptedException {
        // The document is stored under its path before start, so it is already in answers when the
        // activity asks for base + path.
        answers.put(path, document);
        return start(new Intent().putExtra("context", base + path));
    }

    /** Waits until the player of the view knows its media's duration, and returns the player. */
    private static Player prepared(PlayerView playerView) throws InterruptedException {
        // The player is read once. If the view later gets a new player, the caller must call
        // prepared again, as the resume test does.
        Player player = playerView.getPlayer();
        // C.TIME_UNSET means the duration is not known yet. The wait ends once the media has been
        // loaded far enough to give a duration.
        idleUntil(() -> player.getDuration() != C.TIME_UNSET);
        // 20 000 ms confirms the whole clip was read: 320000 bytes / 16000 bytes per second = 20
        // s.
        assertEquals(20_000, player.getDuration());
        return player;
    }

    /**
     * Reads the "position" text that the activity keeps on the node, for example "7000". The id
     * must be in the node map, or the call throws NullPointerException.
     */
    private static String position(DynamicActivity activity, String id) {
        return activity.widgetTree.getNodeMap().get(id).getAttribute("position");
    }

    @Test
    public void playerPlaysServedMediaAndKeepsItsPositionAcrossPauseAndResume() throws Exception {
        String clip = serveClip();
        // viewId binds the player to the start/stop button. The increments set the forward and
        // back steps of the controller, in milliseconds.
        ActivityController<DynamicActivity> controller = open("/video", screen(
                node("Button", "startStop", "text", "Play"),
                node("PlayerView", "video", "uri", clip, "viewId", "startStop", "fastForwardIncr", "5000",
                        "rewindIncr", "3000", "showTimeout", "1000", "useController", "true")));
        DynamicActivity activity = controller.get();
        PlayerView playerView = view(activity, "video");
        Player player = prepared(playerView);
        // No playWhenReady attribute is given, so the prepared player waits for the button.
        assertFalse(player.getPlayWhenReady());
        assertTrue(playerView.getUseController());
        assertEquals(1000, playerView.getControllerShowTimeoutMs());

        // Two forward steps and one back give 0 + 5000 + 5000 − 3000 = 7000 ms, which shows that
        // both increment attributes reached the controls.
        playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_ffwd).performClick();
        playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_ffwd).performClick();
        playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_rew).performClick();
        assertEquals(7000, player.getCurrentPosition());

        Button startStop = view(activity, "startStop");
        // Each click flips playWhenReady, so two clicks return it to false.
        startStop.performClick();
        assertTrue(player.getPlayWhenReady());
        startStop.performClick();
        assertFalse(player.getPlayWhenReady());

        // Pausing and stopping releases the player to STATE_IDLE and stores its 7000 ms position
        // on the node as text.
        controller.pause().stop();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertEquals("7000", position(activity, "video"));

        // Starting and resuming gives the view a new player, which is seeked to the stored 7000
        // ms.
        controller.start().resume();
        Player rebuilt = prepared(playerView);
        assertNotSame(player, rebuilt);
        assertEquals(7000, rebuilt.getCurrentPosition());
        // The same button now drives the new player, so the button does not keep the released one.
        startStop.performClick();
        assertTrue(rebuilt.getPlayWhenReady());
    }

    @Test
    public void toggleButtonRevealsPlayerSetUpOnFirstReveal() throws Exception {
        String clip = serveClip();
        // Two pairings are set up. The first player names its toggle through toggleButtonId; the
        // second is named by the toggle's viewId. Both players start hidden.
        DynamicActivity activity = open("/toggle", screen(
                node("ToggleButton", "show", "textOn", "Hide", "textOff", "Show"),
                node("Button", "hiddenStartStop", "text", "Play"),
                node("PlayerView", "hidden", "uri", clip, "toggleButtonId", "show", "visibility", "false", "viewId", "hiddenStartStop"),
                node("PlayerView", "named", "uri", clip, "visibility", "false"),
                node("ToggleButton", "reveal", "viewId", "named"))).get();

        // the player names its toggle button: no player until the first reveal
        PlayerView hidden = view(activity, "hidden");
        View show = view(activity, "show");
        // No player is built while the view has never been shown.
        assertNull(hidden.getPlayer());
        View startStop = view(activity, "hiddenStartStop");
        // A click with no player yet must not throw, and it leaves nothing behind: the single
        // click after the reveal below still turns playback on.
        startStop.performClick();
        show.performClick();
        // The first reveal makes the view visible and builds its player.
        assertEquals(View.VISIBLE, hidden.getVisibility());
        Player player = prepared(hidden);
        startStop.performClick();
        assertTrue(player.getPlayWhenReady());
        // Hiding only sets the visibility to GONE. Showing again keeps the same player instance,
        // so set-up happens on the first reveal only.
        show.performClick();
        assertEquals(View.GONE, hidden.getVisibility());
        show.performClick();
        assertSame(player, hidden.getPlayer());

        // the toggle button names the player
        PlayerView named = view(activity, "named");
        ((View) view(activity, "reveal")).performClick();
        // The reveal works from the toggle's side too, and prepared confirms a player was built
        // for it.
        assertEquals(View.VISIBLE, named.getVisibility());
        prepared(named);
    }

    @Test
    public void leavingAPageStopsOnlyItsPlayers() throws Exception {
        String clip = serveClip();
        // Three pages sit in a ViewPager, with players marked tabPosition 0 and 1 and only text on
        // the last page. Both players start on their own through playWhenReady.
        DynamicActivity activity = open("/pages", screen(withChildren(node("ViewPager", "pager"),
                withChildren(node("page", "p0"), node("PlayerView", "first", "uri", clip, "playWhenReady", "true", "tabPosition", "0")),
                withChildren(node("page", "p1"), node("PlayerView", "second", "uri", clip, "playWhenReady", "true", "tabPosition", "1")),
                withChildren(node("page", "p2"), node("TextView", "last", "text", "End"))))).get();
        // Waits until the pager has built the second page before its player is read.
        idleUntil(() -> view(activity, "second") != null);
        Player first = prepared(view(activity, "first"));
        Player second = prepared(view(activity, "second"));
        assertTrue(first.getPlayWhenReady());
        // The seek gives the first player a known position, so the value saved on leaving is
        // predictable.
        first.seekTo(4000);

        ((ViewPager) view(activity, "pager")).setCurrentItem(2, false);
        // Jumping straight to page 2 with ViewPager's default offscreen limit of one keeps pages 1
        // and 2 and removes page 0. The test waits until the first view is gone.
        idleUntil(() -> view(activity, "first") == null);
        // The player of the removed page is released and its 4000 ms position saved, while the
        // player on the page still attached keeps going.
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        assertEquals("4000", position(activity, "first"));
        assertTrue(second.getPlayWhenReady());
        assertTrue(second.getPlaybackState() != Player.STATE_IDLE);
    }

    @Test
    public void pauseAfterAnAnswerRemovedANodeStillReleasesThePlayer() throws Exception {
        String clip = serveClip();
        // The /drop answer is a modify document that removes the note node, which comes before the
        // player in the screen, so the tree changes before release.
        answers.put("/drop", "{\"tag\":\"screen\",\"id\":\"s\",\"modify\":\"true\",\"children\":["
                + "{\"tag\":\"TextView\",\"id\":\"note\",\"modify\":\"remove\"}]}");
        ActivityController<DynamicActivity> controller = open("/drop-screen", screen(
                node("TextView", "note", "text", "Note"),
                node("Button", "drop", "text", "Drop", "service", base + "/drop", "serviceGroup", "g"),
                node("PlayerView", "video", "uri", clip)));
        DynamicActivity activity = controller.get();
        Player player = prepared(view(activity, "video"));
        ((View) view(activity, "drop")).performClick();
        // Waits until the removal has been applied to the views.
        idleUntil(() -> view(activity, "note") == null);
        assertNull(view(activity, "note"));

        // Pausing and stopping after that change still releases the player. It saves "0" because
        // it was never played or moved.
        controller.pause().stop();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertEquals("0", position(activity, "video"));
    }

    @Test
    public void screenWithBannerAndNativeAdBuildsAndGoesThroughTheLifecycle() throws Exception {
        // The banner wraps a text view, the native ad view wraps two views, and a text view
        // follows both.
        ActivityController<DynamicActivity> controller = open("/ads", screen(withChildren(node("LinearLayout", "ads", "orientation", "vertical"),
                withChildren(node("AdView", "banner", "adSize", "BANNER", "adUnitId", "banner-unit"),
                        node("TextView", "inBanner", "text", "not built")),
                withChildren(node("UnifiedNativeAdView", "native", "adUnitId", "native-unit"),
                        node("TextView", "headline", "text", "Headline"),
                        node("Button", "action", "text", "Install")),
                node("TextView", "after", "text", "After"))));
        DynamicActivity activity = controller.get();
        ViewGroup ads = view(activity, "ads");
        // The banner's child does not count among the three children, and it is never built as a
        // view, while the native ad view keeps its children.
        assertEquals(3, ads.getChildCount());
        assertSame(view(activity, "banner"), ads.getChildAt(0));
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertNull(view(activity, "inBanner"));
        // The native ad view is the direct parent of both of its children.
        UnifiedNativeAdView nativeAd = (UnifiedNativeAdView) ads.getChildAt(1);
        assertSame(nativeAd, ((View) view(activity, "headline")).getParent());
        assertSame(nativeAd, ((View) view(activity, "action")).getParent());
        assertSame(view(activity, "after"), ads.getChildAt(2));

        // A full lifecycle that includes an extra pause/resume runs with ad views present and ends
        // destroyed.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }
}
