package app.ui.panels;

/**
 * The style holder as OrderCardView names it: the same ids as ThemeIds.
 */
public abstract class Styles extends ThemeIds {
}
