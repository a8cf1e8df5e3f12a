package app.ui.panels;

/**
 * The colour holder as CheckPanel names it: the same ids as ColorIds.
 */
public abstract class ColorResIds extends ColorIds {
}
