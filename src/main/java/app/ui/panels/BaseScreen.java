/*
 * Declares an empty abstract base type with no members or behavior.
 */
package app.ui.panels;

public abstract class BaseScreen {}
