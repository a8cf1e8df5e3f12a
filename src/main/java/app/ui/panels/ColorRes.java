package app.ui.panels;

/**
 * The colour holder as OrderButtonsHolder names it: the same ids as ColorIds.
 */
public abstract class ColorRes extends ColorIds {
}
