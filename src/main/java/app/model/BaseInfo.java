/*
 * Mutable holder for a code, title, text and extra string. Code starts as "0" and the others as
 * empty strings, while getKind returns a shared ResourceIds value instead of a stored field.
 */
package app.model;

import app.ui.panels.ResourceIds;

public class BaseInfo {
    protected String code = "0";
    protected String title = "";
    protected String text = "";
    protected String extra = "";

    public String getText() {
        return text;
    }

    public String getCode() {
        return code;
    }

    public int getKind() {
        return ResourceIds.baseInfoKind;
    }

    public String getTitle() {
        return title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
