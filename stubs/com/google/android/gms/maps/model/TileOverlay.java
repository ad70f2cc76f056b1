// Stand-in for the Google Maps SDK's TileOverlay: a plain stand-in, not the real map renderer. It asks its TileProvider for tiles on a background thread and keeps those of the latest zoom.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TileOverlay extends MapObject {
    private static final ExecutorService FETCHER = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "tile-fetcher");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TileProvider tileProvider;
    private final float transparency;
    private final Map<String, Bitmap> tiles = new HashMap<>();
    private final Set<String> pending = new HashSet<>();
    private int tileZoom = -1;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner, Runnable changed) {
        super(owner, changed, options.zIndex, options.visible);
        this.tileProvider = options.tileProvider;
        this.transparency = options.transparency;
    }

    public float getTransparency() {
        return transparency;
    }

    /**
     * Called on the main thread; a tile already held or on its way is not asked for again.
     */
    public void fetchTile(final int x, final int y, final int zoom) {
        if (zoom != tileZoom) {
            tiles.clear();
            pending.clear();
            tileZoom = zoom;
        }
        final String key = x + "/" + y;
        if (tiles.containsKey(key) || !pending.add(key)) {
            return;
        }
        FETCHER.execute(() -> {
            Tile tile = tileProvider.getTile(x, y, zoom);
            final Bitmap bitmap = tile == null || tile.data == null ? null : BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
            mainHandler.post(() -> {
                if (zoom == tileZoom && pending.remove(key) && bitmap != null && isOnMap()) {
                    tiles.put(key, bitmap);
                    changed.run();
                }
            });
        });
    }

    /**
     * The tile's image once it has arrived, otherwise null.
     */
    public Bitmap getTile(int x, int y, int zoom) {
        return zoom == tileZoom ? tiles.get(x + "/" + y) : null;
    }
}
