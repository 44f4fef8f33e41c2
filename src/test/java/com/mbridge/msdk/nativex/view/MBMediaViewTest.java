/*
 * Robolectric tests of MBMediaView's click handling on its player view, hosted as an activity's
 * content view. When full screen is allowed and the video is prepared, a click moves the player
 * into fullScreenView on the window's decor view, and the close view there moves it back. When it
 * is not allowed, a click starts an ACTION_VIEW intent for the click URL. While loading or after
 * playback stops, a click does nothing. setUp sets the video path and click URL before the view is
 * attached, then idles.
 */
package com.mbridge.msdk.nativex.view;

import static com.brivonex.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The media view's click handler, from a host activity. */
@RunWith(RobolectricTestRunner.class)
public class MBMediaViewTest {
    /**
     * Compared with the data of the intent a click starts.
     */
    private static final String URL = "market://details?id=com.example.game";
    private Activity host;
    private MBMediaView media;
    private ShadowApplication app;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        app = shadowOf(RuntimeEnvironment.getApplication());
        media = new MBMediaView(host);
        media.setVideo("/sdcard/ad.mp4");
        media.setClickUrl(URL);
        host.setContentView(media);
        // Runs work the view posted on attach before any test clicks.
        idle();
    }

    // the video is ready: the player's prepared listener hides the loader and starts it
    private void prepared() {
        // Simulates the prepared event; the listener does not use the player argument here.
        shadowOf(media.playerView.videoView).getOnPreparedListener().onPrepared(null);
    }

    private void click() {
        media.playerView.performClick();
        idle();
    }

    @Test
    public void playingClickEntersFullScreen() {
        media.setAllowFullScreen(true);
        prepared();
        click();
        assertTrue(media.isFullScreen);
        assertSame(media.fullScreenView, media.playerView.getParent());
        // The full-screen wrapper is attached to the decor view, and the video keeps playing
        // through the move.
        assertSame(host.getWindow().getDecorView(), media.fullScreenView.getParent());
        assertTrue(media.playerView.isPlaying());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void fullScreenClickShowsUiAndCloseReturns() {
        media.setAllowFullScreen(true);
        prepared();
        click();
        // Child 1 of the wrapper is the close view, hidden until a second click.
        TextView close = (TextView) media.fullScreenView.getChildAt(1);
        assertEquals(View.GONE, close.getVisibility());
        click();
        assertEquals("关闭", close.getText().toString());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(media.isFullScreen);

        // Closing puts the player back in media and detaches the wrapper.
        close.performClick();
        assertFalse(media.isFullScreen);
        assertSame(media, media.playerView.getParent());
        assertNull(media.fullScreenView.getParent());
        click();   // a left full-screen view is entered again
        assertTrue(media.isFullScreen);
        assertSame(host.getWindow().getDecorView(), media.fullScreenView.getParent());
    }

    @Test
    public void notAllowedOpensAdPage() {
        prepared();
        click();
        Intent i = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(URL, i.getDataString());
        // Started from an activity context, no NEW_TASK flag is added.
        assertEquals(0, i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertFalse(media.isFullScreen);

        media.setHostContext(RuntimeEnvironment.getApplication());
        click();
        i = app.getNextStartedActivity();
        assertEquals(URL, i.getDataString());
        // From the application context the intent carries NEW_TASK, which a non-activity context
        // needs to start an activity.
        assertNotEquals(0, i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void loadingOrStoppedClickDoesNothing() {
        media.setAllowFullScreen(true);
        // Before the prepared event the loading view shows, so the click is ignored.
        assertTrue(media.playerView.halfLoadingViewisVisible());
        click();
        assertFalse(media.isFullScreen);

        prepared();
        // After playback stops, a click neither creates the wrapper nor starts an activity.
        media.playerView.videoView.stopPlayback();
        click();
        assertFalse(media.isFullScreen);
        assertNull(media.fullScreenView);
        assertNull(app.getNextStartedActivity());
    }
}
