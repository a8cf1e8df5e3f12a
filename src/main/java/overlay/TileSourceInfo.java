package overlay;

import u3.j_2;

import w3.p_2;

public class TileSourceInfo extends j_2 {
    public TileSourceInfo(String mName, int aZoomMinLevel, int mZoomMaxLevel, int mTileSizePixels, String imageFilenameEnding, String... hosts) {
        super(mName, aZoomMinLevel, mZoomMaxLevel, mTileSizePixels, imageFilenameEnding, hosts);
    }

    /**
     * Fills the x=%s, y=%s and z=%s placeholders with values derived from the tile index.
     */
    @Override
    public String n(long pMapTileIndex) {
        String template = l();
        // replaceAll reads its first argument as a regex; these patterns use no special
        // characters.
        String replaced = template.replaceAll("x=%s", "x=" + p_2.c(pMapTileIndex));
        replaced = replaced.replaceAll("y=%s", "y=" + p_2.d(pMapTileIndex));
        replaced = replaced.replaceAll("z=%s", "z=" + p_2.e(pMapTileIndex));

        return replaced + f;
    }
}
