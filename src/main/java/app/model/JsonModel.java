/*
 * Wraps one org.json object, giving typed reads with fallbacks and setters that create the object
 * on demand. Data arrives either as text through addJson or as an object through setJsonObject.
 * jsonText keeps the last text, and getJsonText re-serializes the object whenever one exists.
 * Readers return their default when no object exists, the key is absent, or reading throws,
 * printing the stack trace in the last case.
 */
package app.model;

import elletra.taxidriver.main.VarApplication;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonModel {
    private String jsonText = null;
    private JSONObject jsonObject = null;

    /**
     * The argument must not be null, since its toString is called before either field changes.
     */
    public void setJsonObject(JSONObject jsonObject) {
        this.jsonText = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    /**
     * jsonText takes the new string before parsing. After a failed parse or a null argument the
     * previous jsonObject stays in place, and getJsonText still returns that old object's text.
     */
    public boolean addJson(String object) {
        jsonText = object;
        try {
            VarApplication.log("ObjectModel :: add_json: " + object);
            if (jsonText == null)
                return false;
            jsonText = object;
            jsonObject = new JSONObject(jsonText);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public double getDouble(String key, double def) {
        if (jsonObject == null)
            return def;
        try {
            if (jsonObject.has(key)) {
                // Values are read as strings and a comma becomes a dot, so "12,5" parses as 12.5;
                // a non-numeric string yields def.
                return Double.parseDouble(jsonObject.getString(key).replace(",", "."));
            } else {
                return def;
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return def;
    }

    public float getFloat(String key, float def) {
        if (jsonObject == null)
            return def;
        try {
            if (jsonObject.has(key)) {
                return Float.parseFloat(jsonObject.getString(key).replace(",", "."));
            } else {
                return def;
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Unlike getDouble and getFloat, this reads through getInt with no comma-to-dot step, so a
     * value that org.json cannot turn into an int yields def.
     */
    public int getInt(String key, int def) {
        if (jsonObject == null)
            return def;
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getInt(key);
            } else {
                return def;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return def;
    }

    public String getString(String key) {
        if (jsonObject == null)
            return "";
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getString(key);
            } else {
                return "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * An absent key or missing object gives def, but a JSONException after the key is found gives
     * an empty string instead.
     */
    public String getStringOrDefault(String key, String def) {
        if (jsonObject == null)
            return def;
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getString(key);
            } else {
                return def;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean getBoolean(String key, boolean def) {
    	if (jsonObject==null) return def;
    	try {
    		if (jsonObject.has(key)) {
    			return jsonObject.getBoolean(key);
    		} else {
    			return def;
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return def;
    }
    
    
    public String getJsonText() {
        if (jsonObject != null) {
            jsonText = jsonObject.toString();
        }
        return jsonText;
    }

    /**
     * Builds one "key = value" line per key. With no object, the keys call throws
     * NullPointerException, which the broad catch turns into an empty result; a failure midway
     * returns the lines gathered so far.
     */
    public String getList() {
        VarApplication.log("DataSourceMainSettings: get_list()");
        String res = "";
        try {
            Iterator i = jsonObject.keys();
            while (i.hasNext()) {
                String key = (String) i.next();
                res += key + " = " + jsonObject.getString(key) + "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    
    /**
     * Returns the value read back after storing it, or 0 after logging the key when put or read
     * throws.
     */
    public int setInt(String key, int value) {
        if (jsonObject == null)
            jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            VarApplication.log("ObjectModel :: set_data ERROR! key = " + key);
        }
        return 0;
    }

    public String setString(String key, String value) {
        if (jsonObject == null)
            jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
            return jsonObject.getString(key);
        } catch (JSONException e) {
            VarApplication.log("ObjectModel :: set_data ERROR! key = " + key);
        }
        return "";
    }
    
    /**
     * Shows the "adres" value, or an empty string when that key or the object is missing.
     */
    @Override
    public String toString(){
    	return getString("adres");
    }

}
