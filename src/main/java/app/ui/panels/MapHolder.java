/*
 * Hosts an osmdroid MapView inside a panel view and draws the taxi app's map content on it: order
 * stop markers, route polylines, the driver's own car, nearby free cars, parking and zone
 * outlines, and clustered labelled points. The constructor only binds views. initMap then
 * configures the map and creates the mapController and markerOverlay that later calls rely on, and
 * setMapSource picks the tile layer. Static lists hold the overlay objects of each kind, so a
 * redraw can first remove exactly those objects from the map by identity and then add the new set
 * back. onGpsUpdate runs on each location tick and switches VarApplication.navigationMode between
 * moving and stopped. It moves the camera and redraws the car and track unless the user has
 * dragged the map. Many draw methods return at once when enabled is false, and boundingBox is
 * shared between drawRoute, zoomToBounds and the delayed runnables they post.
 */
package app.ui.panels;

import elletra.taxidriver.R;
import org.osmdroid.views.overlay.simplefastpoint.SimplePointTheme;

import overlay.CompassOverlay;
import overlay.TileOverlay;
import overlay.TileSourceInfo;

import app.model.JsonModel;
import app.model.OrderItem;
import app.model.OrderRecord;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IMapController;

import org.osmdroid.config.IConfigurationProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

import org.osmdroid.tileprovider.MapTileProviderBasic;

import org.osmdroid.tileprovider.modules.OfflineTileProvider;

import org.osmdroid.util.BoundingBox;

import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.TilesOverlay;

import geometry.GeometryParser;

import java.util.Set;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint;
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay;
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlayOptions;

/**
 * One holder wraps one inflated root view. Its public fields are read and written by other
 * classes, and its static overlay lists are shared by every instance.
 */
public class MapHolder {

    private View rootView;
    private FrameLayout f_map_overlay;
    private LinearLayout layoutPanel;
    public ImageView navigationStatusIcon;
    public ImageView hideMapButton;
    public ItemizedIconOverlay<OverlayItem> markerOverlay;
    private TextView speedDisplay;
    public ImageView crossHideMapButton;

    public MapView mapView;
    public IMapController mapController;
    /**
     * Order stop items added while markerOverlay is still null. initMap passes this list to the
     * ItemizedIconOverlay it builds, and clearMarkers empties it along with the overlay's items.
     */
    public static final ArrayList markers = new ArrayList<>();
    /**
     * Marker objects for other drivers' cars, found again by Marker.getId. drawFreeCars removes
     * them from the map, updates or appends them, and then adds the whole list back.
     */
    public static final ArrayList freeCars = new ArrayList<>();
    /**
     * Outline polylines built by drawParkings. clearParkings removes these exact objects from the
     * map before the list is refilled.
     */
    public static final ArrayList parkingOverlays = new ArrayList<>();
    /**
     * Outline polylines built by drawZones, removed and refilled the same way as parkingOverlays.
     */
    public static final ArrayList zoneOverlays = new ArrayList<>();
    /**
     * The driver's own car marker, matched by the car_id setting. updateOwnCar re-adds this list
     * at the end of the overlay list on each call.
     */
    public static final ArrayList carOverlays = new ArrayList<>();
    public static final ArrayList trackOverlays = new ArrayList<>();

    /**
     * Each online tile source gets its own provider and overlay field. The one most recently built
     * in setMapSource is installed as the map's tiles overlay.
     */
    public TileOverlay yandexOverlay;
    public TilesOverlay offlineOverlay;
    public TilesOverlay googleOverlay;
    public TilesOverlay satelliteOverlay;

    public MapTileProviderBasic yandexProvider;
    public MapTileProviderBasic googleProvider;
    public MapTileProviderBasic satelliteProvider;

    /**
     * routeLine draws route_geometry and beforeLine draws before_geometry. Both are taken off the
     * map by removeRouteLines and replaced in drawRoute.
     */
    public Polyline routeLine;
    public Polyline beforeLine;

    /**
     * lastPointsLine shows VarApplication.recentLocations while moving, and lastTrackLine shows
     * the stored track after stopping. Each is created once and then reused.
     */
    public Polyline lastPointsLine;
    public Polyline lastTrackLine;

    /**
     * LabelledGeoPoint items drawn by the SimpleFastPointOverlay that initMap builds on this list.
     * addClusterItem appends to it.
     */
    public static final List clusterItems = new ArrayList<>();

    /**
     * Area the camera should fit. drawRoute and zoomToBounds set it, and the runnables they post
     * use it and then set it back to null.
     */
    public BoundingBox boundingBox;
    /**
     * While positive, onGpsUpdate lowers it by one per tick and leaves the camera alone. Camera
     * following resumes once it reaches 0.
     */
    public int cooldown = 0;

    /**
     * Set by a drag gesture in mapTouched and cleared by the hide button. While it is true, GPS
     * updates stop moving or rotating the camera.
     */
    private boolean userMovedMap = false;
    /**
     * When false, the drawing and adding methods that check it return before touching the map.
     */
    public boolean enabled = true;



    /**
     * Must run before any other method, because every method reads the views found here. The map
     * frame and both hide buttons start hidden, so showPanel and mapTouched are what make them
     * visible.
     */
    private void bindViews(View view) {

        rootView = view;
        f_map_overlay = rootView.findViewById(R.id.f_map_overlay);

        mapView = rootView.findViewById(R.id.mapView);

        layoutPanel = rootView.findViewById(R.id.layoutPanel);
        navigationStatusIcon = rootView.findViewById(R.id.navigationStatusIcon);
        hideMapButton = rootView.findViewById(R.id.hideMapButton);
        hideMapButton.setVisibility(View.GONE);
        hideMapButton.setOnClickListener(this::onHideClicked);
        speedDisplay = rootView.findViewById(R.id.speedDisplay);
        crossHideMapButton = rootView.findViewById(R.id.crossHideMapButton);
        crossHideMapButton.setVisibility(View.GONE);
        crossHideMapButton.setOnClickListener(MapHolder::onCloseClicked);

        f_map_overlay.setVisibility(View.GONE);
    }

    /**
     * Hides the button that mapTouched showed and clears userMovedMap, so the next GPS tick with
     * cooldown at 0 recenters and rotates the camera again.
     */
    private void onHideClicked(View v) {
        hideMapButton.setVisibility(View.GONE);
        userMovedMap = false;
    }

    private static void onCloseClicked(View v) {
        // Нажатие ничего не делает
    }

    /**
     * Only ACTION_MOVE counts as the user moving the map, so a plain tap does not stop camera
     * following. Returning false lets MapView still handle the event for panning and zooming.
     */
    private boolean mapTouched(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            userMovedMap = true;
            hideMapButton.setVisibility(View.VISIBLE);
        }

        return false;
    }

    /**
     * The cast holds for items added through addClusterItem, which adds only LabelledGeoPoint
     * objects. The toast shows the point's label after an arrow prefix.
     */
    private void itemOnClick(SimpleFastPointOverlay.PointAdapter item, Integer position){
        Toast.makeText(mapView.getContext(),"-> " + ((LabelledGeoPoint) item.get(position)).getLabel(), Toast.LENGTH_SHORT).show();
    }


    /**
     * Must run after the constructor and before setMapSource, showOrder, drawRoute or onGpsUpdate,
     * because mapController is only assigned here. It can be called again, and the removal step
     * below keeps the overlays from doubling.
     */
    public void initMap() {
        // permitAll turns off StrictMode checks for the calling thread, so disk or network work
        // done on it is not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The base path is a folder named "osmdroid" in the app cache directory, and the tile
        // cache is its "tile" subfolder. Both are set before the map loads any tiles.
        IConfigurationProvider config = Configuration.getInstance();
        config.setOsmdroidBasePath(new File(VarApplication.appContext.getCacheDir().getAbsolutePath(), "osmdroid"));
        config.setUserAgentValue("dcc-taxi-driver");

        config.setOsmdroidTileCache(new File(config.getOsmdroidBasePath().getAbsolutePath(), "tile"));

        mapController = mapView.getController();

        // With destroy mode off, MapView does not clean itself up when it is detached. destroyMap
        // calls onDetach explicitly for that.
        mapView.setDestroyMode(false);

        mapView.setTilesScaledToDpi(true);
        mapView.setMultiTouchControls(true);

        mapView.setDrawingCacheEnabled(true);

        mapView.setFlingEnabled(true);
        mapView.setClickable(true);

        // Zoom is kept between 7 and 18. Every zoom level that onGpsUpdate and zoomToBounds
        // request (12 to 18) falls inside this range.
        mapView.setMinZoomLevel(Double.valueOf(7.0));
        mapView.setMaxZoomLevel(Double.valueOf(18.0));

        mapView.setVerticalMapRepetitionEnabled(false);
        // ±85.0511 is the latitude limit of the Web Mercator projection, so panning stops at the
        // edge of the tiles. The last argument adds no extra pixel margin.
        mapView.setScrollableAreaLimitLatitude(85.05112877980659, -85.05112877980659, 0);

        // Start view from settings: zoom city_zoom (default 14) centered on city_la, city_lo. Both
        // coordinates default to 0.0.
        mapController.setZoom(VarApplication.settings.getInt("city_zoom",14));
        mapController.setCenter(new GeoPoint(VarApplication.settings.getDouble("city_la",0.0), VarApplication.settings.getDouble("city_lo",0.0)));

        // Without this listener mapTouched never runs, so userMovedMap stays false and the camera
        // always follows the car.
        if (VarApplication.settings.getBoolean("switch_map_move",false)) mapView.setOnTouchListener((v, event) -> mapTouched(v, event));

        // A repeated initMap replaces the overlays it added before instead of stacking copies.
        mapView.getOverlays().removeIf(o -> o == markerOverlay || o instanceof CompassOverlay || o instanceof SimpleFastPointOverlay);

        // Маркеры точек заказа
        markerOverlay = new ItemizedIconOverlay<>(VarApplication.appContext, markers, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
            // Taps on order markers are not handled, so they reach the map.
            @Override
            public boolean onItemSingleTapUp(int index, OverlayItem item) {
                return false;
            }

            @Override
            public boolean onItemLongPress(int index, OverlayItem item) {
                return false;
            }
        });
        // Added before the compass and the point overlay, so both of those draw above the order
        // markers.
        mapView.getOverlays().add(markerOverlay);

        // The compass overlay is added only when the switch_map_rotate setting is on.
        if (VarApplication.settings.getBoolean("switch_map_rotate",false)) {
            Overlay mCompassOverlay = new CompassOverlay(VarApplication.appContext, mapView);
            mCompassOverlay.setEnabled(true);

            mapView.setMultiTouchControls(true);
            mapView.getOverlays().add(mCompassOverlay);
        }

        // The second argument marks the points as labelled, so the label of each LabelledGeoPoint
        // is drawn with the text paint below.
        SimplePointTheme items = new SimplePointTheme(MapHolder.clusterItems, true);

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setColor(Color.parseColor("#0055ff"));
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(48);

        // MAXIMUM_OPTIMIZATION buckets points into 50 px grid cells so that dense sets draw one
        // dot per cell. Dots have radius 20, can be clicked and use the blue centered 48 px text
        // paint.
        SimpleFastPointOverlayOptions style = SimpleFastPointOverlayOptions.getDefaultStyle().setAlgorithm(SimpleFastPointOverlayOptions.RenderingAlgorithm.MAXIMUM_OPTIMIZATION).setRadius(20).setIsClickable(true).setCellSize(50).setTextStyle(p);

        SimpleFastPointOverlay overlay = new SimpleFastPointOverlay(items, style);
        overlay.setOnClickListener((item, position) -> itemOnClick(item, position));

        mapView.getOverlays().add(overlay);
    }


    /**
     * Ids 0 to 3 select a tile source. Any other id changes nothing and only requests a redraw.
     * Each online case builds a new provider and overlay and replaces the map's tiles overlay. In
     * every case a night_mode setting of "1" inverts the tile colors.
     */
    public void setMapSource(int sourceId) {

        switch (sourceId) {
            case 0: // Стандартный источник
                mapView.setUseDataConnection(true);

                // The standard MAPNIK source is stored in the satellite fields. The provider's
                // completion handler is the map's own, so finished tile downloads make the map
                // redraw.
                satelliteProvider = new MapTileProviderBasic(VarApplication.appContext);
                satelliteProvider.setTileSource(TileSourceFactory.MAPNIK);
                satelliteProvider.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());

                satelliteOverlay = new TilesOverlay(satelliteProvider, VarApplication.appContext);

                // Если ночной режим
                if (VarApplication.settings.getString("night_mode", "0").equals("1")) satelliteOverlay.setColorFilter(TilesOverlay.INVERT_COLORS);
                else satelliteOverlay.setColorFilter(null);

                // Отрисовываем
                mapView.getOverlayManager().setTilesOverlay(satelliteOverlay);

                break;

            case 1: // Яндекс
                mapView.setUseDataConnection(true);
                // URL templates with three %s slots that receive the tile x, y and zoom values.
                String[] yandexUrlString = {
                        "https://vec04.maps.yandex.net/tiles?l=map&v=2.28.0&x=%s&y=%s&z=%s&lang=ru-RU",
                        "https://vec03.maps.yandex.net/tiles?l=map&v=2.28.0&x=%s&y=%s&z=%s&lang=ru-RU",
                        "https://vec02.maps.yandex.net/tiles?l=map&v=2.28.0&x=%s&y=%s&z=%s&lang=ru-RU",
                        "https://vec01.maps.yandex.net/tiles?l=map&v=2.28.0&x=%s&y=%s&z=%s&lang=ru-RU"
                };

                // Name, zoom range 0 to 23, 256 px tiles and the .png extension for this source.
                // Because the map caps zoom at 18, the upper part of this range is never
                // requested.
                TileSourceInfo yandexVectorTileSource = new TileSourceInfo("YandexMap", 0, 23, 256, ".png" ,yandexUrlString);

                yandexProvider = new MapTileProviderBasic(VarApplication.appContext);
                yandexProvider.setTileSource(yandexVectorTileSource);
                yandexProvider.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());

                yandexOverlay = new TileOverlay(yandexProvider, VarApplication.appContext);

                // Если ночной режим
                if (VarApplication.settings.getString("night_mode", "0").equals("1")) yandexOverlay.setColorFilter(TilesOverlay.INVERT_COLORS);
                else yandexOverlay.setColorFilter(null);

                // Отрисовываем
                mapView.getOverlayManager().setTilesOverlay(yandexOverlay);

                break;


            case 2: // Гугл
                mapView.setUseDataConnection(true);
                String[] googleUrlString = {
                        "https://mt0.google.com/vt/lyrs=m&hl=ru&x=%s&y=%s&z=%s&s=Galileo",
                        "https://mt1.google.com/vt/lyrs=m&hl=ru&x=%s&y=%s&z=%s&s=Galileo",
                        "https://mt2.google.com/vt/lyrs=m&hl=ru&x=%s&y=%s&z=%s&s=Galileo",
                        "https://mt3.google.com/vt/lyrs=m&hl=ru&x=%s&y=%s&z=%s&s=Galileo"
                };

                // Same shape as the other URL-template source: zoom range 0 to 23, 256 px tiles,
                // .png files.
                TileSourceInfo googleVectorTileSource = new TileSourceInfo("Google-Map", 0, 23, 256, ".png", googleUrlString);

                googleProvider = new MapTileProviderBasic(VarApplication.appContext);
                googleProvider.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());
                googleProvider.setTileSource(googleVectorTileSource);

                googleOverlay = new TilesOverlay(googleProvider, VarApplication.appContext);

                // Если ночной режим
                if (VarApplication.settings.getString("night_mode", "0").equals("1")) googleOverlay.setColorFilter(TilesOverlay.INVERT_COLORS);
                else googleOverlay.setColorFilter(null);

                // Отрисовываем
                mapView.getOverlayManager().setTilesOverlay(googleOverlay);

                break;


            // Offline tiles only: downloads are turned off first, so if no archive opens, the
            // current tiles overlay is left with no network source.
            case 3: // Оффлайн карта
                mapView.setUseDataConnection(false);

                // Looks for tile archives in the "my_osm" folder at the root of external storage.
                // Subfolders are not searched.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/my_osm/";
                File osmDir = new File(path);
                if (osmDir.exists()) {
                    File[] list = osmDir.listFiles();
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if (!list[i].isDirectory()) {
                                String name = list[i].getName().toLowerCase();
                                if (!name.contains(".")) // пропускаем без расширения
                                    continue;
                                // The extension is everything after the last dot, so
                                // "city.map.sqlite" gives "sqlite". A trailing dot gives an empty
                                // extension, which is skipped.
                                String ext = name.substring(name.lastIndexOf(".") + 1);
                                // пропускаем неподдерживаемые расширения
                                if (ext.length() == 0 || !ArchiveFileFactory.isFileExtensionRegistered(ext)) continue;

                                // нам нужны только sqlite
                                if (ext.equals("sqlite")) {
                                    // The first sqlite file that opens without throwing wins and
                                    // the method returns. A file that throws is logged and the
                                    // scan moves on to the next one.
                                    try {

                                        VarApplication.log("Map Offline - list " + i);

                                        // The provider gets exactly one file, and
                                        // SimpleRegisterReceiver supplies the context it uses to
                                        // register for storage events.
                                        OfflineTileProvider archiveProvider = new OfflineTileProvider(
                                                new SimpleRegisterReceiver(VarApplication.appContext), new File[]{list[i]});

                                        // присоединяемся к mapview
                                        mapView.setTileProvider(archiveProvider);

                                        IArchiveFile[] archives = archiveProvider.getArchives();
                                        String source = null;
                                        if (archives.length > 0) {
                                            VarApplication.log("Map Offline - archive " + archives.length);

                                            // Uses the first tile source name listed in the first
                                            // archive. When there is none, DEFAULT_TILE_SOURCE is
                                            // used instead.
                                            Set<String> sources = archives[0].getTileSources();
                                            if (!sources.isEmpty()) source = sources.iterator().next();
                                        }
                                        // если нет, то устанавливаем источник по умолчанию
                                        mapView.setTileSource(source != null ? FileBasedTileSource.getSource(source) : TileSourceFactory.DEFAULT_TILE_SOURCE);
                                        VarApplication.log("Map Offline - next source default *");

                                        VarApplication.log("Map Offline Using " + list[i].getAbsolutePath() + " ");

                                        offlineOverlay = new TilesOverlay(archiveProvider, VarApplication.appContext);

                                        // Если ночной режим
                                        if (VarApplication.settings.getString("night_mode", "0").equals("1")) offlineOverlay.setColorFilter(TilesOverlay.INVERT_COLORS);
                                        else offlineOverlay.setColorFilter(null);

                                        // Отрисовываем
                                        mapView.getOverlayManager().setTilesOverlay(offlineOverlay);

                                        // Returning here skips the postInvalidate at the end. The
                                        // new tiles overlay redraws when the provider delivers its
                                        // tiles.
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    // Reached when the folder holds no sqlite file that can be opened, including
                    // when listFiles returns null.
                    VarApplication.log("Map Offline " + osmDir.getAbsolutePath() + " did not have any files I can open! Try using MOBAC");
                } else {
                    VarApplication.log("Map Offline " + osmDir.getAbsolutePath() + " dir not found!");
                }
                break;
        }

        // postInvalidate is used because it can be called from any thread, unlike invalidate.
        mapView.postInvalidate();
    }



    /**
     * Leaves the panel hidden when parkStatus is 3, 4 or 7. Otherwise it sets panelVisible, which
     * is declared further down, and shows the frame.
     */
    public void showPanel() {

        if (VarApplication.parkStatus == 3 || VarApplication.parkStatus == 4 || VarApplication.parkStatus == 7) return;

        panelVisible = true;
        f_map_overlay.setVisibility(View.VISIBLE);
    }

    /**
     * Only binds views. initMap and setMapSource must be called afterwards before the map is used.
     */
    public MapHolder(View root) {

        bindViews(root);
    }

    public void hideMapPanel() {
        setPanelHidden(true);
    }

    public void setPanelHidden(boolean hidden) {
        panelVisible = false;
        f_map_overlay.setVisibility(View.GONE);
    }

    public void hideSpeedText() {
        speedDisplay.setVisibility(View.GONE);
    }

    /**
     * Removes order markers and the two route polylines. Free cars, the own car, the track and the
     * outline overlays stay on the map.
     */
    public void clearRoutes() {
        clearMarkers();
        removeRouteLines();
    }

    private boolean panelVisible = false;
    public boolean isPanelVisible() {
        return panelVisible;
    }

    /**
     * Passes the host screen's lifecycle on to MapView so it can pause and resume its tile work.
     * Errors are only printed.
     */
    public void pauseMap() {
        try {
            if (mapView != null) {
                mapView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumeMap() {
        try {
            if (mapView != null) {
                mapView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needed because initMap turned off destroy mode, so MapView only releases its resources when
     * onDetach is called here.
     */
    public void destroyMap() {
        try {
            if (mapView != null) {
                mapView.onDetach();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSpeedText() {
        speedDisplay.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws the map with its current overlays.
     */
    public void refresh() {
        mapView.invalidate();
    }

    /**
     * Reads and lowers cooldown on the holder stored in ActivityMain.mapController, while the
     * camera and drawing calls use this instance's fields.
     */
    public void onGpsUpdate() {
        MapHolder map = ActivityMain.mapController;

        if (map.cooldown > 0) map.cooldown--;

        // Example: with no active tariff the threshold is 5, so a speed of 6 counts as moving and
        // a speed of 5 counts as stopped.
        int threshold = VarApplication.activeTariffCost != null ? VarApplication.activeTariffCost.getMinSpeed() : 5;

        // Being above the threshold means the car is moving. Being at or below it means it is
        // stopped. The navigationMode records which state the previous update saw, so the entry and
        // exit steps run only once per transition.
        if (NotificationService.speedKmh > threshold) {
            // Already moving. Once cooldown is 0 and the map is not dragged, zoom is chosen by
            // speed: below 8 gives 14, above 100 gives 14, above 60 gives 15, above 30 gives 16,
            // above 7 gives 17. For example, 45 km/h fails the first three tests and passes ">
            // 30", so it gives zoom 16 over a 1 s animation.
            if (VarApplication.navigationMode == 1) {

                if (ActivityMain.mapController.cooldown == 0) { // пока таймер не истёк, ничего не делаем

                    // userMovedMap is set when the user drags the map, which only happens when
                    // switch_map_move is on. While it is set, the camera is not moved, and only
                    // the track and car marker are redrawn.
                    if (!userMovedMap) {

                        // Зум по скорости
                        if (NotificationService.speedKmh < 8) mapController.animateTo(NotificationService.lastGeoPoint, 14.0, 1000L);
                            // больше 100
                        else if(NotificationService.speedKmh > 100) mapController.animateTo(NotificationService.lastGeoPoint, 14.0, 1000L);

                            // любое значение между 60 и 100
                        else if (NotificationService.speedKmh > 60) mapController.animateTo(NotificationService.lastGeoPoint, 15.0, 1000L);

                            // любое значение между 30 и 60
                        else if (NotificationService.speedKmh > 30) mapController.animateTo(NotificationService.lastGeoPoint, 16.0, 1000L);

                            // любое значение между 7 и 30
                        else if (NotificationService.speedKmh > 7) mapController.animateTo(NotificationService.lastGeoPoint, 17.0, 1000L);

                            // значение по умолчанию
                        else mapController.animateTo(NotificationService.lastGeoPoint, 14.0, 1000L);

                        // A negative bearing turns the map so the direction of travel points up.
                        // False applies it without animation, because it runs on every tick.
                        mapView.setMapOrientation(- NotificationService.gpsBearing , false);
                        // The recent-points line and the own car marker are redrawn on every
                        // moving tick in both branches, so they stay up to date even when the
                        // camera does not follow.
                        drawLastPoints();
                        updateOwnCar();

                    }
                    else{
                        drawLastPoints();
                        updateOwnCar();
                    }
                } 
            } else { // едет, начало скорости, режим навигации стал True

                // Start of movement. The status icon shows whether orders are queued, and the
                // speed label is shown only when the order queue is empty.
                VarApplication.navigationMode = 1;

                if (VarApplication.queuedOrders.isEmpty()) {
                    navigationStatusIcon.setImageResource(ResourceIds.navigationActive);
                    showSpeedText();
                } else {
                    navigationStatusIcon.setImageResource(ResourceIds.navigationWithOrders);
                }

                // The "navi" setting stores the current mode as "1" or "0" so other code can read
                // it.
                VarApplication.settings.setString("navi","1");

                if (!userMovedMap) {
                    // The first moving tick uses a wider view (zoom 13) and a slower 2.2 s
                    // animation than the speed-based zoom used on later ticks.
                    mapController.animateTo(NotificationService.lastGeoPoint, 13.0, 2200L);
                    mapView.setMapOrientation(- NotificationService.gpsBearing);

                    drawLastPoints();
                    updateOwnCar();
                } else {
                    drawLastPoints();
                    updateOwnCar();
                }
            }

            // Вывод скорости
            speedDisplay.setText("" + NotificationService.speedKmh);
        } else {
            // Runs only on the first stopped tick after moving, because navigationMode is set back
            // to 0 here. Later stopped ticks do nothing.
            if (VarApplication.navigationMode == 1) {
                VarApplication.navigationMode = 0;

                if (VarApplication.queuedOrders.isEmpty()) {
                    navigationStatusIcon.setImageResource(ResourceIds.navigationIdle);
                    // The speed label is hidden on stopping, whatever the order queue holds.
                    hideSpeedText();
                } else {
                    navigationStatusIcon.setImageResource(ResourceIds.navigationWithOrders);
                    hideSpeedText();
                }

                // Stores the stopped state, "0", in the "navi" setting.
                VarApplication.settings.setString("navi","0");

                // When the camera follows, the live points line is swapped for the stored track
                // and the view zooms out to 12 over 2.5 s.
                if (!userMovedMap) {
                    updateOwnCar();

                    removeLastPoints();
                    drawLastTrack();

                    mapController.animateTo(NotificationService.lastGeoPoint, 12.0, 2500L);
                    mapView.setMapOrientation(- NotificationService.gpsBearing);
                } else {
                    // When the map has been dragged, the recent points stay on the map instead of
                    // being swapped for the stored track.
                    drawLastPoints();
                    updateOwnCar();
                }
            }
        }
    }

    // Отдаем координаты которые надо встать
    public void setPosition(String coordinates){
        // Expects "latitude,longitude", for example "55.75,37.61" gives GeoPoint(55.75, 37.61). A
        // missing comma or a non-number throws out of this method.
        GeoPoint point = new GeoPoint(Double.parseDouble(coordinates.split(",")[0]), Double.parseDouble(coordinates.split(",")[1]));

        // Zero duration makes the camera jump to zoom 17 without animating.
        mapController.animateTo(point, 17.0, 0L);
    }

    /**
     * Up to five stops are read from la/lo, la2/lo2 and so on through la5/lo5, with the address as
     * the title. The types run from 0 to 4, and type 0 falls to addMarker's default icon.
     * drawRoute then runs even when order is null or a marker step threw.
     */
    public void showOrder(JsonModel order) {
        clearRoutes();

        try {
            if (order != null) {

                // getDouble defaults to 0.0, so a missing stop fails the "> 0" test and is
                // skipped. A zero or negative latitude is skipped as well.
                if (order.getDouble("la",0.0) > 0.0) {
                    addMarker(order.getString("la"), order.getString("lo"), order.getString("adres"), 0);
                }
                if (order.getDouble("la2",0.0) > 0.0) {
                    addMarker(order.getString("la2"), order.getString("lo2"), order.getString("adres2"), 1);
                }
                if (order.getDouble("la3",0.0) > 0.0) {
                    addMarker(order.getString("la3"), order.getString("lo3"), order.getString("adres3"), 2);
                }
                if (order.getDouble("la4",0.0) > 0.0) {
                    addMarker(order.getString("la4"), order.getString("lo4"), order.getString("adres4"), 3);
                }
                if (order.getDouble("la5",0.0) > 0.0) {
                    addMarker(order.getString("la5"), order.getString("lo5"), order.getString("adres5"), 4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        drawRoute(order);
    }


    /**
     * Empties the shared list as well as the map, so the next drawFreeCars builds every car marker
     * afresh instead of animating the old ones.
     */
    public void clearFreeCarMarkers(){
        // удаляем все
        mapView.getOverlays().removeAll(freeCars);
        freeCars.clear();

        mapView.invalidate();
    }

    /**
     * Puts stop markers and route lines on the map and then fits the camera. The stop points, plus
     * the driver's location when known, set boundingBox for the delayed fit.
     */
    public void drawRoute(JsonModel order) {
        if(!enabled) return;

        List points = new ArrayList<>();

        // The driver's location stays null when currentLocation is null. In that case the
        // before_geometry line is skipped and the location is left out of the box.
        GeoPoint myLocation = null;
        try {
            if(NotificationService.currentLocation != null ) {
                myLocation = new GeoPoint(NotificationService.currentLocation.getLatitude(), NotificationService.currentLocation.getLongitude());
            }
        } catch (Exception e) { e.printStackTrace(); }

        // Other drivers' cars are cleared so the route view shows only this order.
        clearFreeCarMarkers();
        clearMarkers();

        if(order != null) {
            //Добавление маркеров
            GeoPoint markerPoint;

            // la is required and may use a comma as the decimal mark, so "55,75" is read as 55.75.
            // The later stops use getStringOrDefault and are parsed without replacing commas.
            if(Double.parseDouble(order.getString("la").replace(",", ".")) > 0.0) {
                markerPoint = addMarker(order.getString("la"), order.getString("lo"), "A", 1);
                if(markerPoint != null) points.add(markerPoint);
            }

            //Добавляем следующие остановки
            // if  - точка номер2 больше 0, в противном случае не берем
            if(Double.parseDouble(order.getStringOrDefault("la2", "0.0")) > 0.0) {
                // Only the next stop's latitude decides the title. For example, with la, la2 and
                // la3 set, the stops become A (type 1), B (type 2) and FIN (type 5).
                if(Double.parseDouble(order.getStringOrDefault("la3", "0.0")) > 0.0) markerPoint = addMarker(order.getString("la2"), order.getString("lo2"), "B", 2); // Если больше второй точки есть ещё хотя бы 1, то сталим туда
                else markerPoint = addMarker(order.getString("la2"), order.getString("lo2"), "FIN", 5); // если больше второй нет, то ставим туда

                if(markerPoint != null) points.add(markerPoint);
            }

            // if  - точка номер3 больше 0, в противном случае не берем
            if(Double.parseDouble(order.getStringOrDefault("la3", "0.0")) > 0.0) {
                if(Double.parseDouble(order.getStringOrDefault("la4", "0.0")) > 0.0) markerPoint = addMarker(order.getString("la3"), order.getString("lo3"), "C", 3); // Если больше третьей точки есть ещё хотя бы 1, то сталим туда
                else markerPoint = addMarker(order.getString("la3"), order.getString("lo3"), "FIN", 5); // если больше третьей нет, то ставим туда

                if(markerPoint != null) points.add(markerPoint);
            }

            // if  - точка номер4 больше 0, в противном случае не берем
            if(Double.parseDouble(order.getStringOrDefault("la4", "0.0")) > 0.0) {
                if (Double.parseDouble(order.getStringOrDefault("la5", "0.0")) > 0.0) markerPoint = addMarker(order.getString("la4"), order.getString("lo4"), "D", 4); // Если больше четвертой точки есть ещё хотя бы 1, то сталим туда
                else markerPoint = addMarker(order.getString("la4"), order.getString("lo4"), "FIN", 5); // если больше четвертой нет, то ставим туда

                if(markerPoint != null) points.add(markerPoint);
            }

            // if  - точка номер5 больше 0, в противном случае не берем
            if(Double.parseDouble(order.getStringOrDefault("la5", "0.0")) > 0.0) {
                markerPoint = addMarker(order.getString("la5"), order.getString("lo5"), "FIN", 5);
                if(markerPoint != null) points.add(markerPoint);
            }

            // The box is built only when at least one stop was placed, so the driver's location on
            // its own never sets it.
            if(points.size() > 0) {
                if(myLocation != null) points.add(myLocation);
                boundingBox = BoundingBox.fromGeoPoints(points);
            }

            //Рисование маршрута
            if (myLocation != null && order.getInt("status_id",0) < 5) {
                String beforeGeom = order.getString("before_geometry");

                if(!beforeGeom.isEmpty() && !beforeGeom.equals("null")) {
                    try{
                        // Both old lines come off the map here, so the route_geometry step below
                        // starts without a stale routeLine.
                        removeRouteLines();

                        beforeLine = new Polyline();

                        beforeLine.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                        beforeLine.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                        beforeLine.getOutlinePaint().setStrokeWidth(20);
                        beforeLine.getOutlinePaint().setColor(VarApplication.appContext.getResources().getColor(MiscResIds.beforeRouteColor));

                        // The geometry string is turned into map points by GeometryParser.decode
                        // and passed straight to the polyline.
                        ArrayList geoPoints = GeometryParser.decode(beforeGeom, 10, false);

                        beforeLine.setPoints(geoPoints);
                        mapView.getOverlays().add(beforeLine);

                        // Replaces boundingBox with this line's extent and schedules its own fit
                        // 100 ms later.
                        zoomToBounds(geoPoints);

                    } catch (Exception e)  {
                        e.printStackTrace();
                    }
                }
            }

            // The route line is skipped only when status_id is exactly 4. It is 12 px wide and is
            // added after the 20 px line, so it draws on top.
            if (order.getInt("status_id",0) != 4) {
                String routeGeom = order.getString("route_geometry");
                if(!routeGeom.isEmpty() && !routeGeom.equals("null")) {
                    try{
                        // Only the previous routeLine is removed here. beforeLine was already
                        // removed above when it was redrawn.
                        mapView.getOverlays().remove(routeLine);

                        routeLine = new Polyline();

                        routeLine.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                        routeLine.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                        routeLine.getOutlinePaint().setStrokeWidth(12);
                        routeLine.getOutlinePaint().setColor(VarApplication.appContext.getResources().getColor(MiscResIds.routeColor));

                        ArrayList geoPoints = GeometryParser.decode(routeGeom, 10, false);

                        routeLine.setPoints(geoPoints);
                        mapView.getOverlays().add(routeLine);

                        // A second zoomToBounds call replaces boundingBox again, so when both
                        // lines are drawn the route line's extent is the one fitted.
                        zoomToBounds(geoPoints);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Корректируем карту по зумам и прочее
            if(boundingBox != null){
                // A fallback fit with a 100 px border after 1 s, for an order with stops but no
                // geometry line. The no-argument Handler posts to the calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (boundingBox != null) {
                            try {
                                mapView.zoomToBoundingBox(boundingBox, true, 100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            boundingBox = null;
                        }
                    }
                }, 1000);
            }

            // The map is asked to redraw only when an order was given. A null order skips every
            // drawing step.
            mapView.invalidate();
        }
    }



    /**
     * Looks up the car by id with a linear scan. A known car gets its appearance refreshed and is
     * animated to the new position over 2 s. In label mode (the brigadir setting is 1 and
     * switch_poz_on_map is on), the marker shows the ch text on yellow instead of an icon.
     */
    public void updateFreeCar(String id, String la, String lo, String ch, String carType, float ang) {
        if(!enabled) return;

        boolean updated = false;
        for(int i = 0; i < freeCars.size(); i++) {

            if(((Marker) freeCars.get(i)).getId().equals(id)) {

                if(VarApplication.settings.getInt("brigadir",0) == 1 && VarApplication.settings.getBoolean("switch_poz_on_map",false)) {
                    ((Marker) freeCars.get(i)).setTextLabelFontSize(30);
                    ((Marker) freeCars.get(i)).setTextLabelBackgroundColor(Color.YELLOW);
                    ((Marker) freeCars.get(i)).setTextLabelForegroundColor(Color.BLACK);
                    ((Marker) freeCars.get(i)).setTextIcon(" " + ch + " ");
                    ((Marker) freeCars.get(i)).setAnchor(0.5f, 0.0f); // якорь по центру сверху
                } else {
                    ((Marker) freeCars.get(i)).setAnchor(0.5f, 0.5f); // якорь в центре
                    ((Marker) freeCars.get(i)).setIcon(carIcon(Integer.parseInt(carType), ang));
                }
                // The angle passed here is not used by animateMarker. The heading only shows
                // through the icon rotation that carIcon applied just above.
                animateMarker(((Marker) freeCars.get(i)), new GeoPoint(Double.parseDouble(la), Double.parseDouble(lo)), ang);
                updated = true;
            }
        }

        // A new car is only added to the list here. It appears on the map when drawFreeCars adds
        // the whole list back.
        if(!updated) {
            // New markers have no info window, so tapping a car opens nothing.
            Marker freeCar = new Marker(mapView);
            freeCar.setId(id);

            freeCar.setInfoWindow(null);

            if(VarApplication.settings.getInt("brigadir",0) == 1 && VarApplication.settings.getBoolean("switch_poz_on_map",false)) {
                freeCar.setTextLabelFontSize(30);
                freeCar.setTextLabelBackgroundColor(Color.YELLOW);
                freeCar.setTextLabelForegroundColor(Color.BLACK);
                freeCar.setTextIcon(" " + ch + " ");
                freeCar.setAnchor(0.5f, 0.0f); // якорь по центру сверху
            } else {
                // parseInt throws on a non-numeric carType. drawFreeCars always passes "2".
                freeCar.setIcon(carIcon(Integer.parseInt(carType), ang));
                freeCar.setAnchor(0.5f, 0.5f); // якорь в центре
            }
            freeCar.setPosition(new GeoPoint(Double.parseDouble(la), Double.parseDouble(lo)));

            // Position is set directly, with no animation, the first time a car appears.
            freeCars.add(freeCar);
        }
    }

    /**
     * Decodes the icon resource again on each call and returns a rotated copy. Types 1, 2 and 3
     * have their own images. Type 5 and any other value use carIconDefault.
     */
    private Drawable carIcon(int type, float heading) {
        Resources resources = VarApplication.appContext.getResources();
        Bitmap bitmap;

        switch (type) {
            case 1:
                bitmap = BitmapFactory.decodeResource(resources, ResourceIds.carIconOwn);
                break;
            case 2:
                bitmap = BitmapFactory.decodeResource(resources, ResourceIds.carIconFree);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(resources, ResourceIds.carIconAlt);
                break;
            case 5:
                bitmap = BitmapFactory.decodeResource(resources, ResourceIds.carIconDefault);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(resources, ResourceIds.carIconDefault);
        }
        // The rotation also depends on the map orientation and the current GPS bearing, as
        // computed in rotateBitmap.
        bitmap = rotateBitmap(bitmap, heading);
        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * Returns the placed point, or null when the map is disabled, a coordinate fails to parse, or
     * either coordinate is zero or negative. Callers add to the route box only when the result is
     * non-null.
     */
    public GeoPoint addMarker(String lat, String lon, String title, int type) {
        if(!enabled) return null;
        GeoPoint point = null;
        try {
            double la = Double.parseDouble(lat);
            double lo = Double.parseDouble(lon);
            if(la > 0.0 && lo > 0.0) {
                point = new GeoPoint(la, lo);
                VarApplication.log("HolderMap :: addMarker la=" + la + " lo=" + lo + " title="+ title);

                // The snippet is the raw "lat, lon" text. Types 1 to 5 pick a numbered or finish
                // icon, and any other type uses markerDefault.
                OverlayItem marker = new OverlayItem(title, (lat + ", " + lon), point);
                Resources res = VarApplication.appContext.getResources();
                Bitmap pic;

                if(type == 1) pic = BitmapFactory.decodeResource(res, ResourceIds.markerFirst);
                else if(type == 2) pic = BitmapFactory.decodeResource(res, ResourceIds.markerSecond);
                else if(type == 3) pic = BitmapFactory.decodeResource(res, ResourceIds.markerThird);
                else if(type == 4) pic = BitmapFactory.decodeResource(res, ResourceIds.markerFourth);
                else if(type == 5) pic = BitmapFactory.decodeResource(res, ResourceIds.markerFinish);
                else pic = BitmapFactory.decodeResource(res, ResourceIds.markerDefault);

                Drawable drawable = new BitmapDrawable(res, pic);
                marker.setMarker(drawable);

                // Before initMap the item goes into the shared markers list. Afterwards it goes
                // straight into the overlay.
                if (markerOverlay == null) markers.add(marker);
                if (markerOverlay != null) markerOverlay.addItem(marker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return point;
    }

    // Добавление кластеров на карту
    public void addClusterItem(String la, String lo, String description) {

        if (!enabled) return;

        clusterItems.add(new LabelledGeoPoint(Double.parseDouble(la.replace(",", ".")), Double.parseDouble(lo.replace(",", ".")), description));
    }

    /**
     * Moves the marker in a straight line between the start and end coordinates over 2000 ms,
     * stepping every 15 ms. At 500 ms v is 0.25, so the marker sits a quarter of the way along.
     * Each step requests a redraw.
     */
    public void animateMarker(final Marker marker, final GeoPoint newPosition, float bearing) {

        try {
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            // The start point goes to pixels and back through the current projection, so the
            // animation starts from the position as it is drawn.
            Projection proj = mapView.getProjection();
            Point startPoint = proj.toPixels(marker.getPosition(), null);
            final IGeoPoint startGeoPoint = proj.fromPixels(startPoint.x, startPoint.y);

            final Interpolator interpolator = new LinearInterpolator();

            // The handler belongs to the calling thread's looper, so this must be called from a
            // thread with a looper, such as the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // расчитываем каким быть и когда закончится
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float v = interpolator.getInterpolation(elapsed / 2000.0f);

                    double lng = v * newPosition.getLongitude() + (1 - v) * startGeoPoint.getLongitude();
                    double lat = v * newPosition.getLatitude() + (1 - v) * startGeoPoint.getLatitude();

                    marker.setPosition(new GeoPoint(lat, lng));

                    // повторяем все если не закончилось
                    if (v < 1.0) {
                        handler.postDelayed(this, 15);
                    }
                    mapView.postInvalidate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            VarApplication.log("ERROR animateMarker");
        }
    }

    /**
     * Sets boundingBox from the given points and fits the camera to it 100 ms later, which lets a
     * newly added polyline be laid out first.
     */
    public void zoomToBounds(ArrayList geoPoints){
        try {
            boundingBox = BoundingBox.fromGeoPoints(geoPoints);
            if(boundingBox != null){
                final Handler handler = new Handler();
                // Example for the fit below: a 1080 x 1920 px map gives min(400, 1080 / 4) = 270
                // px of border.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (boundingBox != null) {
                                // The fit uses a 400 px border, or a quarter of the map's smaller
                                // side where the map has no room for it, caps zoom at 18 and
                                // animates over 1000 ms. The box is then cleared so the later
                                // 1000 ms fit in drawRoute becomes a no-op.
                                int border = Math.min(400, Math.min(mapView.getWidth(), mapView.getHeight()) / 4);
                                mapView.zoomToBoundingBox(boundingBox, true, border, 18d, 1000L);
                                boundingBox = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the switch_gps_last_points setting is on. The single polyline is taken
     * off the map and added back on each call, so only one copy exists and it draws above earlier
     * overlays.
     */
    private void drawLastPoints() {
        if(!enabled) return;
        if(!VarApplication.settings.getBoolean("switch_gps_last_points",false)) return;

        try{
            if(lastPointsLine != null) removeLastPoints();
            else lastPointsLine = new Polyline();

            lastPointsLine.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
            lastPointsLine.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
            lastPointsLine.getOutlinePaint().setStrokeWidth(10);
            lastPointsLine.getOutlinePaint().setColor(VarApplication.appContext.getResources().getColor(MiscResIds.lastPointsColor));

            // The line shows whatever points VarApplication.recentLocations holds at this moment.
            lastPointsLine.setPoints(VarApplication.recentLocations);
            mapView.getOverlays().add(lastPointsLine);
            mapView.invalidate();
        } catch (Exception e) { e.printStackTrace();  }
    }

    public void removeLastPoints() {
        try{
            if(lastPointsLine != null) mapView.getOverlays().remove(lastPointsLine);
        } catch (Exception e) { e.printStackTrace();  }
    }


    /**
     * Does nothing unless the switch_gps_last_track setting is on. It reuses one polyline in the
     * same way as drawLastPoints.
     */
    private void drawLastTrack() {
        if(!enabled) return;
        if(!VarApplication.settings.getBoolean("switch_gps_last_track",false)) return;

        try{
            if(lastTrackLine != null) removeLastTrack();
            else lastTrackLine = new Polyline();

            lastTrackLine.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
            lastTrackLine.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
            lastTrackLine.getOutlinePaint().setStrokeWidth(10);
            lastTrackLine.getOutlinePaint().setColor(VarApplication.appContext.getResources().getColor(MiscResIds.lastTrackColor));

            // The track's points are read for the current track id. The same list is also assigned
            // to VarApplication.pendingOrders.
            ArrayList points = VarApplication.pendingOrders = VarApplication.trackPointSource.getTrackPoints(VarApplication.currentTrack.getId());
            lastTrackLine.setPoints(points);
            mapView.getOverlays().add(lastTrackLine);
            mapView.invalidate();
        } catch (Exception e) { e.printStackTrace();  }
    }

    public void removeLastTrack() {
        try{
            if(lastTrackLine != null) mapView.getOverlays().remove(lastTrackLine);
        } catch (Exception e) { e.printStackTrace();  }
    }

    /**
     * Clears both places stop markers can be kept: the list used before initMap and the overlay's
     * own items.
     */
    public void clearMarkers() {
        try {
            markers.clear();
            if (markerOverlay != null) markerOverlay.removeAllItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the previous parking outlines from the map by identity and empties the list, so
     * drawParkings can rebuild it.
     */
    public void clearParkings() {
        try {
            if(parkingOverlays != null) {
                VarApplication.log("clearMapParkings");

                mapView.getOverlays().removeAll(parkingOverlays);
                parkingOverlays.clear();
                mapView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same removal for zone outlines ahead of drawZones.
     */
    public void clearZones() {
        try {
            if(zoneOverlays != null) {
                VarApplication.log("clearMapZones");

                mapView.getOverlays().removeAll(zoneOverlays);
                zoneOverlays.clear();
                mapView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the overlays are removed. The routeLine and beforeLine fields keep their last objects
     * until drawRoute replaces them.
     */
    public void removeRouteLines() {
        try{
            mapView.getOverlays().remove(routeLine);
            mapView.getOverlays().remove(beforeLine);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The rotation is map orientation plus GPS bearing minus 90 plus the given angle, modulo 360.
     * For example, orientation -30, bearing 30 and angle 90 give 90°. Java's % keeps the sign, so
     * -120 stays -120 and rotates counterclockwise.
     */
    private Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate((mapView.getMapOrientation() + NotificationService.gpsBearing + -90 + angle) % 360);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * First collects the ids of markers whose id matches no "id" in VarApplication.nearbyCars.
     * Then it removes the markers carrying those ids from freeCars.
     */
    private void removeStaleCars() {
        ArrayList deletedCars = new ArrayList();
        if(freeCars != null && VarApplication.nearbyCars != null){

            for(int i = 0; i < freeCars.size(); i++) {
                boolean exists = false;

                for(int j = 0; j < VarApplication.nearbyCars.size(); j++) {

                    if(((Marker) freeCars.get(i)).getId().equals(((JsonModel) VarApplication.nearbyCars.get(j)).getStringOrDefault("id","0"))) {
                        exists = true; // обновим эти метки
                    }
                }

                if (!exists) {
                    deletedCars.add(((Marker) freeCars.get(i)).getId());
                }
            }
        }

        if(freeCars != null){
            for(int i = 0; i < deletedCars.size(); i++) {
                for(int j = 0; j < freeCars.size(); j++) {
                    if(((Marker) freeCars.get(j)).getId().equals(deletedCars.get(i))) {
                        freeCars.remove(j);
                    }
                }
            }
        }
    }

    /**
     * Takes the own car off the map, moves or creates it, and adds it back last, so it draws above
     * the other overlays. It reads NotificationService.currentLocation directly, with no null
     * check.
     */
    public void updateOwnCar() {
        mapView.getOverlays().removeAll(carOverlays);

        boolean updated = false;
        for(int i = 0; i < carOverlays.size(); i++) {

            // An existing marker is found by the car_id setting read as a string. It gets the
            // plain car icon and an animated move.
            if(((Marker) carOverlays.get(i)).getId().equals(VarApplication.settings.getString("car_id","0"))) {
                ((Marker) carOverlays.get(i)).setAnchor(0.5f, 0.5f); // якорь в центре
                ((Marker) carOverlays.get(i)).setIcon(carIcon(1,0));
                animateMarker(((Marker) carOverlays.get(i)), new GeoPoint(NotificationService.currentLocation.getLatitude(), NotificationService.currentLocation.getLongitude()), 0);

                updated = true;
            }
        }

        if(!updated) {
            Marker ownCar = new Marker(mapView);
            ownCar.setId(VarApplication.settings.getString("car_id","0"));

            ownCar.setInfoWindow(null);
            // A newly created own car follows the same label mode as the free cars. Its text is
            // "ch-poz" built from the driver's own settings.
            if(VarApplication.settings.getInt("brigadir",0) == 1 && VarApplication.settings.getBoolean("switch_poz_on_map",false)) {
                ownCar.setTextLabelFontSize(30);
                ownCar.setTextLabelBackgroundColor(Color.YELLOW);
                ownCar.setTextLabelForegroundColor(Color.BLACK);
                ownCar.setTextIcon(" " + VarApplication.settings.getString("ch","") + "-" + VarApplication.settings.getString("poz","") );
                ownCar.setAnchor(0.5f, 0.0f); // якорь по центру сверху
            } else {
                ownCar.setIcon(carIcon(1,0));
                ownCar.setAnchor(0.5f, 0.5f); // якорь в центре
            }
            ownCar.setPosition(new GeoPoint(NotificationService.currentLocation.getLatitude(), NotificationService.currentLocation.getLongitude()));

            carOverlays.add(ownCar);
        }
        mapView.getOverlays().addAll(carOverlays);

        mapView.invalidate();
    }

    /**
     * nearbyCars is read without a null check, so a null list ends in the catch block after the
     * old markers have already been removed from the map.
     */
    public void drawFreeCars() {
        if(!enabled) return; //если карта отключена

        try {
            mapView.getOverlays().removeAll(freeCars);

            // The map is rebuilt from nearbyCars, skipping the driver's own car by id. Cars
            // missing from that list are then dropped by removeStaleCars before the list is
            // re-added.
            for(int i = 0; i < VarApplication.nearbyCars.size(); i++) {
                // The own car is skipped by comparing car_id with each entry's "id", both read as
                // ints with a default of 0.
                if(VarApplication.settings.getInt("car_id",0) != ((JsonModel) VarApplication.nearbyCars.get(i)).getInt("id",0) ) {
                    updateFreeCar(((JsonModel) VarApplication.nearbyCars.get(i)).getStringOrDefault("id","0"),
                            ((JsonModel) VarApplication.nearbyCars.get(i)).getStringOrDefault("la","0.0"),
                            ((JsonModel) VarApplication.nearbyCars.get(i)).getStringOrDefault("lo","0.0"),
                            ((JsonModel) VarApplication.nearbyCars.get(i)).getStringOrDefault("ch","") + "-" + ((JsonModel) VarApplication.nearbyCars.get(i)).getStringOrDefault("poz",""),
                            "2",
                            ((JsonModel) VarApplication.nearbyCars.get(i)).getFloat("ang",0.0f));
                }
            }
            removeStaleCars();

            mapView.getOverlays().addAll(freeCars);
            mapView.invalidate();
        }  catch (Exception e) {
            e.printStackTrace();
            VarApplication.log("ERROR drawFreeCars()");
        }
    }

    /**
     * Does nothing unless the show_map_parkings setting is on. Each entry's address must hold a
     * JSON array whose first element is a ring of [lat, lon] pairs. For example, [[[1,2],[3,4]]]
     * gives the points (1,2), (3,4), (1,2), because the first point is appended again to close the
     * outline.
     */
    public void drawParkings() {
        if (!enabled) return;
        if(!VarApplication.settings.getBoolean("show_map_parkings",false)) return;

        try{
            clearParkings();
            VarApplication.log("drawMapParkings");

            if (VarApplication.cityZones != null && VarApplication.cityZones.size() > 0){
                for (int i = 0; i < VarApplication.cityZones.size(); i++) {
                    try {
                        List points = new ArrayList<>();

                        Polyline polygon = new Polyline();

                        JSONArray main = new JSONArray(((OrderItem) VarApplication.cityZones.get(i)).getAddress());
                        JSONArray arr = new JSONArray(main.get(0).toString());

                        for (int j = 0; j < arr.length(); j++){
                            JSONArray position = new JSONArray(arr.get(j).toString());
                            points.add(new GeoPoint(position.getDouble(0), position.getDouble(1)));
                        }

                        // An empty ring makes arr.get(0) throw a JSONException, so that entry is
                        // skipped and the rest are still drawn.
                        JSONArray pos = new JSONArray(arr.get(0).toString());
                        points.add(new GeoPoint(pos.getDouble(0), pos.getDouble(1)));

                        polygon.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                        polygon.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                        try{
                            // The color is the entry's destination field read as hex digits
                            // without the "#". If it fails to parse, the outline falls back to
                            // #FF3344.
                            polygon.getOutlinePaint().setColor(Color.parseColor("#"+((OrderItem) VarApplication.cityZones.get(i)).getDestination()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            polygon.getOutlinePaint().setColor(Color.parseColor("#FF3344"));
                        }

                        // The parking whose priority equals VarApplication.gpsParkId is drawn 6 px
                        // wide. The others are 2 px.
                        if (((OrderItem) VarApplication.cityZones.get(i)).getPriority() == VarApplication.gpsParkId) polygon.getOutlinePaint().setStrokeWidth(6);
                        else polygon.getOutlinePaint().setStrokeWidth(2);

                        polygon.setPoints(points);
                        parkingOverlays.add(polygon);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Outlines are added together after the loop, so an entry that failed leaves the
                // others unaffected.
                mapView.getOverlays().addAll(parkingOverlays);
            }

            mapView.invalidate();
        } catch (Exception e) { e.printStackTrace();  }
    }

    /**
     * Does nothing unless the show_map_zones setting is on. It parses VarApplication.zoneList with
     * the same nested-array ring layout and color rule as drawParkings.
     */
    public void drawZones() {
        if (!enabled) return;
        if(!VarApplication.settings.getBoolean("show_map_zones",false)) return;

        try{
            clearZones();
            VarApplication.log("drawMapZones");

            if (VarApplication.zoneList != null && VarApplication.zoneList.size() > 0){
                for (int i = 0; i < VarApplication.zoneList.size(); i++) {
                    try {
                        List points = new ArrayList<>();

                        Polyline polygon = new Polyline();

                        JSONArray main = new JSONArray(((OrderRecord) VarApplication.zoneList.get(i)).getAddress());
                        JSONArray arr = new JSONArray(main.get(0).toString());

                        for (int j = 0; j < arr.length(); j++){
                            JSONArray position = new JSONArray(arr.get(j).toString());
                            points.add(new GeoPoint(position.getDouble(0), position.getDouble(1)));
                        }

                        JSONArray pos = new JSONArray(arr.get(0).toString());
                        points.add(new GeoPoint(pos.getDouble(0), pos.getDouble(1)));

                        polygon.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                        polygon.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                        try{
                            polygon.getOutlinePaint().setColor(Color.parseColor("#"+((OrderRecord) VarApplication.zoneList.get(i)).getDestination()));
                        }catch (Exception e) {
                            e.printStackTrace();
                            polygon.getOutlinePaint().setColor(Color.parseColor("#FF3344"));
                        }
                        // The current zone is found by an equal timestamp and drawn 10 px wide.
                        // The others are 5 px. With no current zone set, every zone is 5 px.
                        if (VarApplication.currentZoneArea != null && ((OrderRecord) VarApplication.zoneList.get(i)).getTimestamp() == VarApplication.currentZoneArea.getTimestamp()) polygon.getOutlinePaint().setStrokeWidth(10);
                        else polygon.getOutlinePaint().setStrokeWidth(5);

                        polygon.setPoints(points);
                        zoneOverlays.add(polygon);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                mapView.getOverlays().addAll(zoneOverlays);
            }

            mapView.invalidate();
        } catch (Exception e) { e.printStackTrace();  }
    }
}
