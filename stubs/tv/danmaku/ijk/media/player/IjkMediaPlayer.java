// Stand-in for ijkplayer's IjkMediaPlayer (not served here): a renderer that decodes nothing. It
// keeps its options, surface, data source, state and volume, prepares on the main looper (an
// http(s) source opens, reporting the video size its quality= parameter names; any other source
// fails with an error) and logs what it would show and play under the tag IjkMediaPlayer.
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes and renders nothing, unlike ijkplayer, which plays the stream through its native decoder
 * onto the surface. prepareAsync succeeds only for http and https sources and fails any other,
 * such as a file path or rtsp address that ijkplayer would open, with what 1 and extra -1010. The
 * reported video size comes from the source's quality query parameter, not the stream:
 * quality=high gives 1280 by 720. start and setVolume give no picture or sound, only log lines.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    private static final String TAG = "IjkMediaPlayer";

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> mOptions = new HashMap<>();
    private Surface mSurface;
    private String mDataSource;
    private float mSpeed = 1f;
    private boolean mPrepared;
    private boolean mStartWanted;
    private boolean mReleased;

    private OnPreparedListener mOnPreparedListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;

    public void setOption(int category, String name, long value) {
        mOptions.put(category + ":" + name, value);
    }

    public void setFrameSpeed(float speed) {
        mSpeed = speed;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
        Log.i(TAG, surface == null ? "no surface" : "surface set");
    }

    public void setDataSource(String path) throws IOException {
        if (mDataSource != null) {
            throw new IllegalStateException("data source already set");
        }
        mDataSource = path;
    }

    public void prepareAsync() {
        final String source = mDataSource;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReleased || source == null || !source.equals(mDataSource)) {
                    return;
                }
                if (!source.startsWith("http://") && !source.startsWith("https://")) {
                    Log.i(TAG, "cannot open " + source);
                    if (mOnErrorListener == null || !mOnErrorListener.onError(IjkMediaPlayer.this, 1, -1010)) {
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
                        }
                    }
                    return;
                }
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
                String quality = Uri.parse(source).getQueryParameter("quality");
                int height = "super".equals(quality) ? 1080 : "high".equals(quality) ? 720 : 360;
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, height * 16 / 9, height, 1, 1);
                }
                Long startOnPrepared = mOptions.get(OPT_CATEGORY_PLAYER + ":start-on-prepared");
                if (mStartWanted || (startOnPrepared != null && startOnPrepared == 1)) {
                    play();
                }
            }
        });
    }

    private void play() {
        Log.i(TAG, "playing " + mDataSource + " at " + mSpeed + "x " + (mSurface == null ? "without surface" : "on surface"));
    }

    public void start() {
        if (mReleased) {
            return;
        }
        if (mPrepared) {
            play();
        } else {
            mStartWanted = true;
        }
    }

    public void stop() {
        if (!mReleased && mPrepared) {
            mPrepared = false;
            mStartWanted = false;
            Log.i(TAG, "stopped " + mDataSource);
        }
    }

    public void reset() {
        mDataSource = null;
        mPrepared = false;
        mStartWanted = false;
    }

    public void release() {
        if (!mReleased) {
            mReleased = true;
            mPrepared = false;
            mSurface = null;
            Log.i(TAG, "released");
        }
    }

    /** Ends a recording of the stream to a file; this renderer never records, so there is none. */
    public void stopRecord() {
    }

    public void setVolume(float left, float right) {
        Log.i(TAG, "volume " + left + "/" + right);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }
}
