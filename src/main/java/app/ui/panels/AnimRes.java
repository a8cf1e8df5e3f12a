package app.ui.panels;

/**
 * The animation holder as some panels name it: the same ids as AnimIds.
 */
public abstract class AnimRes extends AnimIds {
}
