/*
 * Draws map tiles directly, without calling the superclass's draw. Each draw converts the visible
 * bounding box through TileMath into a range of tile indices at the current zoom and sizes the
 * tile provider's cache for that many tiles. It finds the screen position of the top-left tile's
 * corner, then walks the range row by row. Each available 256-pixel tile is drawn while the shared
 * tilePoint steps across and down.
 */
package overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.osmdroid.views.MapView;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.TilesOverlay;

public class TileOverlay extends TilesOverlay {
    private final Rect tileRect = new Rect();
    private final Point tilePoint = new Point();

    public TileOverlay(MapTileProviderBase aTileProvider, Context context) {
        super(aTileProvider, context);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        final int zoom = mapView.getZoomLevel();
        final Projection projection = mapView.getProjection();
        final BoundingBox box = mapView.getBoundingBox();
        // West and north give the smallest tile indices, because pixel y grows southward in
        // mercatorToPixels.
        final double[] mins = new double[] {box.getLonWest(), box.getLatNorth()};
        final double[] maxes = new double[] {box.getLonEast(), box.getLatSouth()};
        // map bounds in tiles at the current zoom level:
        final long[] tileMinsAtZoom = TileMath.mercatorToTile(TileMath.mercatorToPixels(TileMath.latLonToMercator(mins)), zoom);
        final long[] tileMaxesAtZoom = TileMath.mercatorToTile(TileMath.mercatorToPixels(TileMath.latLonToMercator(maxes)), zoom);
        // The ranges are inclusive: tiles 10 to 12 across and 5 to 6 down give 3 * 2 = 6.
        final int numVisibleTiles = (int) ((tileMaxesAtZoom[0] - tileMinsAtZoom[0] + 1) * (tileMaxesAtZoom[1] - tileMinsAtZoom[1] + 1));
        mTileProvider.ensureCapacity(numVisibleTiles);

        final double[] cornerPixels = TileMath.tileToPixels(new long[] {tileMinsAtZoom[0], tileMinsAtZoom[1]}, zoom);
        final double[] mercator = TileMath.pixelsToMercator(new long[] {(long)cornerPixels[0], (long)cornerPixels[1]});
        final double[] latLon = TileMath.mercatorToLatLon(mercator);
        // latLon holds longitude first, while GeoPoint takes latitude first.
        projection.toPixels(new GeoPoint(latLon[1], latLon[0]), tilePoint);

        for (int j = (int) tileMinsAtZoom[1]; j <= tileMaxesAtZoom[1]; j++) {
            int numShifted = 0;
            for (int i = (int) tileMinsAtZoom[0]; i <= tileMaxesAtZoom[0]; i++) {
                final Drawable tile = mTileProvider.getMapTile(MapTileIndex.getTileIndex(zoom, i, j));
                // Tiles the provider does not return are skipped, but the position still advances
                // so later tiles stay aligned.
                if (tile != null) {
                    tileRect.set(tilePoint.x, tilePoint.y, tilePoint.x + 256, tilePoint.y + 256);
                    tile.setBounds(tileRect);
                    tile.draw(canvas);
                }

                ++numShifted;
                tilePoint.x += 256;
            }
            // Moves back to the row's first column and down by one tile.
            tilePoint.x -= numShifted * 256;
            tilePoint.y += 256;
        }
    }
}
