/*
 * Pairs a key with a value, both strings starting empty; the constructor stores its arguments
 * unchanged through the setters, null included.
 */
package app.model;

public class KeyValue {

    protected String key= "";
    protected String value= "";

    public KeyValue(String key, String value) {
        setKey(key);
        setValue(value);
    }
    public String getKey() {
        return key;
    }
    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }


}
