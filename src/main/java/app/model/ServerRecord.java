/*
 * Holds the connection and map settings of one server as strings, all filled by the single
 * constructor through the setters. toString returns the title, so a list of these records shows
 * their titles.
 */
package app.model;

public class ServerRecord {

    /**
     * These initial values are always overwritten by the constructor, which is the only one, so a
     * null argument leaves its field null rather than at this value.
     */
    protected String gid = "0";
    protected String title = "";
    protected String host = "0";
    protected String ip = "";
    /**
     * Kept as text with no numeric check, so a caller must parse it before use.
     */
    protected String port = "";
    protected String login = "";
    protected String tileServer = "";
    protected String url = "";
    protected String type = "";
    protected String zoom = "";
    protected String mode = "";
    protected String region = "";
    protected String path = "";
    protected String user = "";
    protected String token = "";

    /**
     * Parameter order is gid, host, ip, title, port, login, tileServer, url, type, zoom, mode,
     * region, path, user, token, which differs from the field order. Since every parameter is a
     * String, swapped arguments compile without error.
     */
    public ServerRecord(String gid, String host, String ip, String title, String port, String login, String tileServer, String url, String type, String zoom, String mode, String region, String path, String user, String token) {
        setGid(gid);
        setTitle(title);
        setHost(host);
        setIp(ip);
        setPort(port);
        setLogin(login);
        setTileServer(tileServer);
        setUrl(url);
        setType(type);
        setZoom(zoom);
        setMode(mode);
        setRegion(region);
        setPath(path);
        setUser(user);
        setToken(token);

        // Logs gid, title and ip to stdout on every construction; login, token and the other fields are
        // left out of the log.
        System.out.println("ObjectServer create server gid: " + gid + " = " + title + ", " + ip);
    }

    public void setTileServer(String tileServer) {
        this.tileServer = tileServer;
    }

    public void setZoom(String zoom) {
        this.zoom = zoom;
    }

    public String getHost() {
        return host;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getMode() {
        return mode;
    }

    public String getUser() {
        return user;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getLogin() {
        return login;
    }

    public String getRegion() {
        return region;
    }

    public String getTileServer() {
        return tileServer;
    }

    public String getZoom() {
        return zoom;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Returns title as stored, which is null if null was passed to the constructor or setTitle.
     */
    @Override
    public String toString() {
        return title;
    }


}
