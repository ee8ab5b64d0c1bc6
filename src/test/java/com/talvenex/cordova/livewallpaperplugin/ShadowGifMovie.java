/*
 * Each decoded Movie carries its own shadow, whose fields decodeStream fills once from the bytes
 * and the getters then only return.
 */
package com.talvenex.cordova.livewallpaperplugin;

import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The host's part, for tests: Robolectric decodes no Movie, so this one reads a GIF's own size
 * and the sum of its frame delays, and gives null for anything else.
 */
@Implements(Movie.class)
public class ShadowGifMovie {
    private int width;
    private int height;
    private int duration;

    @Implementation
    protected static Movie decodeStream(InputStream is) throws IOException {
        // Little-endian order matches GIF's two-byte fields, so getShort reads width, height and
        // delays directly; all bytes are read before parsing.
        ByteBuffer gif = ByteBuffer.wrap(is.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        // As on a device, data that is not a GIF decodes to no movie.
        if (gif.limit() < 10 || gif.getShort(0) != 0x4947 || gif.get(2) != 'F') {
            return null;
        }
        // Built by reflection through its long constructor; Shadow.extract returns the shadow
        // attached to it, so the fields set below belong to this movie.
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        ShadowGifMovie shadow = Shadow.extract(movie);
        shadow.width = gif.getShort(6);
        shadow.height = gif.getShort(8);
        // Each graphic control extension (21 F9 04) holds a frame's delay in hundredths of a second.
        for (int i = 0; i + 6 < gif.limit(); i++) {
            if (gif.get(i) == 0x21 && gif.get(i + 1) == (byte) 0xF9 && gif.get(i + 2) == 4) {
                shadow.duration += 10 * gif.getShort(i + 4);
            }
        }
        return movie;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        return duration;
    }
}
