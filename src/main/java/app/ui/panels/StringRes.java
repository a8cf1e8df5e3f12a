package app.ui.panels;

/**
 * The string holder as OrderInfoHolder names it: the same ids as ButtonLabels.
 */
public abstract class StringRes extends ButtonLabels {
}
