package resources;

/**
 * The layout holder as the camera activities name it: the same ids as LayoutRes.
 */
public abstract class Layouts extends LayoutRes {
}
