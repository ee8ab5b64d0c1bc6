/*
 * A live wallpaper that plays a bundled raw resource: an animated GIF drawn frame by frame with
 * Movie, or a looping video played through MediaPlayer when no GIF resource is found. onCreate
 * records the display size, and onCreateEngine looks up both resource ids and builds the matching
 * engine. A GIF open or decode failure stops the service instead. Both engines share a base class
 * that turns visibility changes into start and pause calls. The GIF engine redraws about every 40
 * ms through a static Handler while visible, picking the frame from elapsed uptime and stretching
 * it to the surface.
 */
package com.talvenex.cordova.livewallpaperplugin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

public class LiveWallpaperService extends WallpaperService {
    protected final String TAG = getClass().getSimpleName();
    /**
     * One static Handler is shared by every engine instance; it is bound to the looper of the
     * thread that initialises this class.
     */
    private static final Handler mDrawHandler = new Handler();
    /**
     * The display size is read in onCreate, used for the first GIF scale, and overwritten by
     * AnimationEngine.onSurfaceChanged.
     */
    private int mDeviceHeight;
    private int mDeviceWidth;
    /**
     * getIdentifier returns 0 for a missing resource, so 0 means "not bundled".
     */
    private int mGifId = 0;
    private int mVideoId = 0;
    private LiveWallpaperEngine mEngine;

    private int getDeviceWidth(Context context) {
        Point size = new Point();
        WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        winMgr.getDefaultDisplay().getSize(size);
        return size.x;
    }

    private int getDeviceHeight(Context context) {
        Point size = new Point();
        WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        winMgr.getDefaultDisplay().getSize(size);
        return size.y;
    }

    private void setResourceId() {
        Application application = getApplication();
        String pkgName = application.getPackageName();
        Resources resources = application.getResources();
        mGifId = resources.getIdentifier("source_file_gif", "raw", pkgName);
        mVideoId = resources.getIdentifier("source_file_video", "raw", pkgName);
    }

    private boolean isGif() {
        // A GIF resource, when present, takes precedence over a video.
        return mGifId > 0;
    }

    public void onCreate() {
        super.onCreate();
        // The size must be known before any engine exists, because the AnimationEngine constructor
        // uses it to compute the scale.
        mDeviceWidth = getDeviceWidth(this);
        mDeviceHeight = getDeviceHeight(this);
    }

    @Override
    public Engine onCreateEngine() {
        // Resource ids are resolved again each time the system asks for an engine.
        setResourceId();
        try {
            if (isGif()) {
                mEngine = new AnimationEngine();
            } else {
                mEngine = new VideoEngine();
            }
            // With offset notifications off, home-screen scrolling does not call onOffsetsChanged
            // in either engine.
            mEngine.setOffsetNotificationsEnabled(false);
        } catch (IOException e) {
            // Only the GIF path throws IOException; on failure the service stops itself and
            // returns no engine.
            stopSelf();
            return null;
        }
        return mEngine;
    }

    abstract class LiveWallpaperEngine extends Engine {
        protected Runnable mAnimationRunnable;

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.i(TAG, "onVisibilityChanged" );
            Log.i(TAG, String.valueOf(visible));
            super.onVisibilityChanged(visible);
            // Each visibility change maps to exactly one start or pause, which the subclasses
            // implement.
            if (visible) {
                startLiveWallpaper();
            } else {
                pauseLiveWallpaper();
            }
        }

        public abstract void startLiveWallpaper();

        public abstract void pauseLiveWallpaper();

        public abstract void resetLiveWallpaper();
    }

    class VideoEngine extends LiveWallpaperEngine {

        private MediaPlayer mediaPlayer;

        public VideoEngine() {
            Log.i(TAG, "( VideoEngine )" );

            if (mediaPlayer == null) {
                // MediaPlayer.create returns a player already prepared from the raw video, and
                // looping makes it restart at the end of the clip.
                mediaPlayer = MediaPlayer.create(getBaseContext(), mVideoId);
                mediaPlayer.setLooping(true);

            } else {
                Log.i(TAG, "Its init already.." );
            }
        }

        public void startLiveWallpaper() {
            Log.i(TAG, "startLiveWallpaper");
            Log.i(TAG, String.valueOf(mediaPlayer.isPlaying()));
            // The checks make repeated calls from onSurfaceCreated and onVisibilityChanged
            // harmless, since a playing video is not restarted.
            if (isVisible() && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                Log.i(TAG, "isStarting");
            }
        }

        public void pauseLiveWallpaper() {
            Log.i(TAG, "pauseLiveWallpaper");
            Log.i(TAG, String.valueOf(mediaPlayer.isPlaying()));
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        public void resetLiveWallpaper() {
            Log.i(TAG, "resetLiveWallpaper");
            mediaPlayer.reset();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "onSurfaceCreated");
            // The wallpaper surface is attached before starting, so the video frames render onto
            // it.
            mediaPlayer.setSurface(holder.getSurface());
            startLiveWallpaper();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "onSurfaceDestroyed");
            pauseLiveWallpaper();
        }

        public void onWallpaperSettings(View view) {
            Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
            // The new-task flag is needed because the activity is started from a service context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Releasing frees the player's native resources; nulling the field drops the
            // reference.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    class AnimationEngine extends LiveWallpaperEngine {
        private Movie mMovie;
        private int mMovieDuration;
        /**
         * Scale of the Gif so that it is resized to the screen.
         */
        float mScaleX;
        float mScaleY;
        /**
         * mStart is the uptime of the first drawn frame, and mWhen is the position in ms within
         * the GIF, with -1 meaning the clock has not started yet.
         */
        long mStart;
        int mWhen;

        AnimationEngine() throws IOException {
            process(mGifId);
        }

        public void process(int resId) throws IOException {
            InputStream is = getResources().openRawResource(resId);

            if (is == null) {
                throw new IOException("Unable to open input gif file");
            }

            try {
                mMovie = Movie.decodeStream(is);
                mMovieDuration = mMovie.duration();
                // The scale maps GIF pixels to display pixels; for example, a 1080-pixel-wide
                // display and a 270-pixel-wide GIF give mScaleX = 4.0.
                mScaleX = mDeviceWidth / (1.0f * mMovie.width());
                mScaleY = mDeviceHeight / (1.0f * mMovie.height());
            } catch (final Exception e) {
                throw new IOException("Unable to decode input gif file", e);
            } finally {
                // The stream is closed whether decoding succeeds or fails.
                is.close();
            }

            // Resetting to -1 makes the first draw start the clock at frame 0.
            mWhen = -1;
            mAnimationRunnable = new Runnable() {
                @Override
                public void run() {
                    drawAnimation();
                }
            };
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pending redraws are removed so the shared handler stops calling into a destroyed
            // engine.
            mDrawHandler.removeCallbacks(mAnimationRunnable);
            mAnimationRunnable = null;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mDeviceHeight = height;
            mDeviceWidth = width;
            // The scale is recomputed for the new surface size, then a frame is drawn right away.
            mScaleX = width / (1.0f * mMovie.width());
            mScaleY = height / (1.0f * mMovie.height());
            drawAnimation();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            drawAnimation();
        }

        private void drawAnimation() {
            SurfaceHolder surfaceHolder = getSurfaceHolder();
            try {
                findDuration();
                Canvas canvas = surfaceHolder.lockCanvas(null);
                // Any exception while drawing is printed and swallowed, so the redraw below is
                // still scheduled.
                synchronized (surfaceHolder) {
                    drawPicture(canvas);
                }
                if (canvas != null)
                    surfaceHolder.unlockCanvasAndPost(canvas);
            } catch (final Exception e) {
                e.printStackTrace();
            }

            // Removing callbacks before posting keeps at most one redraw pending, even when
            // several callbacks call drawAnimation; 40 ms gives about 25 frames per second.
            mDrawHandler.removeCallbacks(mAnimationRunnable);
            // Once the engine is hidden, the chain stops; startLiveWallpaper restarts it.
            if (isVisible()) {
                mDrawHandler.postDelayed(mAnimationRunnable, 40L);
            }
        }

        private void findDuration() {
            // The first call starts the clock at frame 0 instead of computing a position.
            if (mWhen == -1) {
                mWhen = 0;
                mStart = SystemClock.uptimeMillis();
            } else {
                long elapsed = SystemClock.uptimeMillis() - mStart;
                if (mMovieDuration > 0) {
                    // Elapsed time wraps around the duration; for example, 2500 ms elapsed with a
                    // 1000 ms GIF gives mWhen = 500.
                    mWhen = (int) (elapsed % mMovieDuration);
                } else {
                    // A duration of 0 is read again on the next frame, and mWhen keeps its last
                    // value in the meantime.
                    mMovieDuration = mMovie.duration();
                }
            }
        }

        /**
         * Draws the current frame of the Gif scaled to the screen.
         */
        private void drawPicture(Canvas canvas) {
            // save and restore keep the scale from carrying over to later drawing on this canvas.
            canvas.save();
            // X and Y are scaled separately, so the GIF is stretched to fill the surface, and its
            // aspect ratio can change.
            canvas.scale(mScaleX, mScaleY);
            mMovie.setTime(mWhen);
            mMovie.draw(canvas, 0.0f, 0.0f);
            canvas.restore();
        }

        @Override
        public void startLiveWallpaper() {
            drawAnimation();
        }

        @Override
        public void pauseLiveWallpaper() {
            // Removing the pending redraw stops the frame chain until startLiveWallpaper draws
            // again.
            mDrawHandler.removeCallbacks(mAnimationRunnable);
        }

        @Override
        public void resetLiveWallpaper() {
        }

    }

}
