package app.ui.panels;

/**
 * The sound holder as CheckPanel names it: the same ids as CameraLogTags.
 */
public abstract class VoiceDictionary extends CameraLogTags {
}
