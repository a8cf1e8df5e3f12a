/*
 * Wraps a JSONObject given to setData and reads typed values from it with a caller-supplied
 * default. Before setData is called, both getters return that default.
 */
package app.model;

import elletra.taxidriver.main.VarApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraData
{
	public String label;
	
	String rawJson = null;
	JSONObject data = null;
	
	public void setData(JSONObject object)
	{
		// A null object throws a NullPointerException here, in the toString call.
		VarApplication.log("add_data "+object.toString());
		
		this.rawJson = object.toString();
		this.data = object;
	}
	
	public float getFloat(String name, float def)
	{
		float res = def;
		if(this.data != null)
		{
			try {
				// A key whose value cannot be read as a double returns 0, not def. For example,
				// "abc" makes getDouble throw, so the result is 0.
				res = this.data.has(name) ? (float)this.data.getDouble(name) : def;
			} catch (JSONException e) {
				e.printStackTrace();
				res = 0;
			}
		}
		return res;
	}
	
	public String getString(String name, String def)
	{
		String res = def;
		if(this.data != null)
		{
			try {
				// A read failure returns an empty string, not def.
				res = this.data.has(name) ? this.data.getString(name) : def;
			} catch (JSONException e) {
				e.printStackTrace();
				res = "";
			}
		}
		return res;
	}
	
	public ExtraData()
	{
		this.label = "";
		this.rawJson = null;
		this.data = null;
	}
}
