/*
 * Runs the wallpaper service's two engines under Robolectric, with Movie decoding supplied by
 * ShadowGifMovie. The tests check drawing and playback timing against simulated visibility and
 * surface events. The GIF engine comes from onCreateEngine, scales the movie to the surface, and
 * posts its frame runnable on a shared static handler only while visible. The video engine is
 * built directly and drives a looping MediaPlayer. Tests advance the main looper by hand, so all
 * timings are exact milliseconds of a fake clock.
 */
package com.talvenex.cordova.livewallpaperplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;

import com.fenvitia.wolflwp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifMovie.class)
public class LiveWallpaperServiceTest {

    private final LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);

    /** Reports visibility as the system does: the engine's state first, then its callback. */
    private static void show(WallpaperService.Engine engine, boolean visible) {
        // Engine.isVisible reads mReportedVisible, so it is set first for engine code that asks
        // isVisible during the callback.
        ReflectionHelpers.setField(engine, "mReportedVisible", visible);
        engine.onVisibilityChanged(visible);
    }

    /** Without raw/source_file_video the id is 0, which Robolectric's player takes as this source. */
    private LiveWallpaperService.VideoEngine videoEngine() {
        // Registered before the engine is built, since its player already has its source when
        // constructed; the info gives a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.fenvitia.wolflwp/0"),
                new MediaInfo(1000, 0));
        // VideoEngine is an inner class, so it is built on this service instance.
        return service.new VideoEngine();
    }

    @Test
    public void gifEngineScalesToTheSurfaceAndDrawsEvery40msWhileVisible() {
        // The placeholder GIF is 54x96 with two frames of 500 ms.
        LiveWallpaperService.AnimationEngine engine = (LiveWallpaperService.AnimationEngine) service.onCreateEngine();
        Handler handler = ReflectionHelpers.getStaticField(LiveWallpaperService.class, "mDrawHandler");
        Runnable frame = engine.mAnimationRunnable;

        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 540, 1920);
        // 540 / 54 = 10 and 1920 / 96 = 20, so width and height scale separately.
        assertEquals(10f, engine.mScaleX, 0f);
        assertEquals(20f, engine.mScaleY, 0f);
        // A surface alone posts no frame until the engine is visible.
        assertFalse(handler.hasCallbacks(frame));

        show(engine, true);
        ShadowLooper.idleMainLooper(39, TimeUnit.MILLISECONDS);
        assertEquals(0, engine.mWhen);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        // mWhen is still 0 at 39 ms and 40 at 40 ms, so frames step every 40 ms. It follows
        // elapsed time modulo the 1000 ms movie length, so 2360 ms gives 360.
        assertEquals(40, engine.mWhen);
        ShadowLooper.idleMainLooper(2320, TimeUnit.MILLISECONDS);
        assertEquals(2360 % 1000, engine.mWhen);

        show(engine, false);
        assertFalse(handler.hasCallbacks(frame));
        show(engine, true);
        assertTrue(handler.hasCallbacks(frame));
        engine.onDestroy();
        assertFalse(handler.hasCallbacks(frame));
    }

    @Test
    public void aGifThatDoesNotDecodeFailsTheLoad() {
        LiveWallpaperService.AnimationEngine engine = (LiveWallpaperService.AnimationEngine) service.onCreateEngine();

        // The config XML is not a GIF, so decoding returns null and process must throw.
        assertThrows(IOException.class, () -> engine.process(R.xml.config));
    }

    @Test
    public void videoEngineLoopsAndPlaysOnlyWhileVisibleWithASurface() {
        LiveWallpaperService.VideoEngine engine = videoEngine();
        MediaPlayer player = ReflectionHelpers.getField(engine, "mediaPlayer");
        assertTrue(player.isLooping());

        engine.onSurfaceCreated(engine.getSurfaceHolder());
        assertFalse(player.isPlaying());
        show(engine, true);
        assertTrue(player.isPlaying());
        show(engine, false);
        assertFalse(player.isPlaying());
        show(engine, true);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        assertFalse(player.isPlaying());

        engine.resetLiveWallpaper();
        assertEquals(State.IDLE, shadowOf(player).getState());
        engine.onDestroy();
        assertEquals(State.END, shadowOf(player).getState());
    }

    @Test
    public void wallpaperSettingsOpenTheSetWallpaperChooser() {
        videoEngine().onWallpaperSettings(null);

        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(service).getNextStartedActivity().getAction());
    }
}
