/*
 * Builds tile URLs by filling the x=%s, y=%s and z=%s placeholders in the base URL with a tile's
 * column, row and zoom, then appending the image filename ending.
 */
package overlay;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.MapTileIndex;

public class TileSourceInfo extends XYTileSource {
    public TileSourceInfo(String mName, int aZoomMinLevel, int mZoomMaxLevel, int mTileSizePixels, String imageFilenameEnding, String... hosts) {
        super(mName, aZoomMinLevel, mZoomMaxLevel, mTileSizePixels, imageFilenameEnding, hosts);
    }

    @Override
    public String getTileURLString(long pMapTileIndex) {
        String template = getBaseUrl();
        // replaceAll treats its pattern as a regular expression, but these patterns have no
        // special characters and so match literally; every occurrence is replaced.
        String replaced = template.replaceAll("x=%s", "x=" + MapTileIndex.getX(pMapTileIndex));
        replaced = replaced.replaceAll("y=%s", "y=" + MapTileIndex.getY(pMapTileIndex));
        replaced = replaced.replaceAll("z=%s", "z=" + MapTileIndex.getZoom(pMapTileIndex));

        return replaced + mImageFilenameEnding;
    }
}
