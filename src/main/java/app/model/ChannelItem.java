package app.model;

/**
 * A chat channel from the server's channel list: its code, name and colour.
 */
public class ChannelItem {
    /**
     * Each field stays null until its setter runs. Callers that call equals on getCode or parse
     * getColor need them set.
     */
    private String channel;
    private String name;
    private String color;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /** The channel's code ("ch"), which message tags refer to. */
    public String getCode() {
        return channel;
    }

    /** The colour as hex digits without '#'. */
    public String getColor() {
        return color;
    }
}
