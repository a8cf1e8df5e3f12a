package base;

/**
 * The usable screen size in pixels (height without the status bar), set by the service when it
 * lays out its floating widgets.
 */
public class ScreenMetrics {
    /**
     * Both stay 0 until the service first sets them.
     */
    public static int width;
    public static int height;
}
