package app.ui.panels;

import resources.LayoutRes;

/**
 * The layout holder as ChatPanel names it: the same ids as resources.LayoutRes.
 */
public abstract class LayoutIds extends LayoutRes {
}
