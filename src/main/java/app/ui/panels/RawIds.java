package app.ui.panels;

/**
 * The sound holder as TaximeterPanel names it: the same ids as CameraLogTags.
 */
public abstract class RawIds extends CameraLogTags {
}
