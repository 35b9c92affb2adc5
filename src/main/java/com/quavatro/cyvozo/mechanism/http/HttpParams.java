/*
 * Collects request parameters in a JSONObject through chained put calls and renders them as JSON
 * text or as a URL-encoded query string. Each put ignores a null name and, for object values, a
 * null value. It swallows JSON errors and returns this, so chains never break. Serialization works
 * through an inner JSONObject subclass that writes its contents as one JSON string and parses them
 * back on read. getJsonObj and toJson return the live object, so changes made through them appear
 * in later output.
 */
package com.quavatro.cyvozo.mechanism.http;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpParams implements Serializable {

	private static final long serialVersionUID = 371097199844879666L;
	JSONObject jobj;

	/**
	 * An inner class, so each instance keeps a reference to its enclosing HttpParams; that
	 * reference is serialized along with it, which works because HttpParams is Serializable too.
	 */
	private class InKeJSONObject extends JSONObject implements Serializable {

		private static final long serialVersionUID = 9105657657077744500L;

		InKeJSONObject() {
			super();
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			// The contents go out as one JSON string after the default fields, and readObject
			// reads them back in the same order.
			out.writeObject(toString());
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			String text;
			try {
				text = (String) in.readObject();
			} catch (OptionalDataException e) {
				return; // stream written before the contents were stored
			}
			try {
				JSONObject src = new JSONObject(text);
				Iterator<String> it = src.keys();
				while (it.hasNext()) {
					String k = it.next();
					// Copies every parsed key into this object, so nested values come back as
					// plain JSONObject or JSONArray; text that fails to parse becomes an
					// InvalidObjectException.
					put(k, src.get(k));
				}
			} catch (JSONException e) {
				throw new InvalidObjectException(e.getMessage());
			}
		}
	}

	public HttpParams() {
		jobj = new InKeJSONObject();
	}
    
    public JSONObject getJsonObj() {
        return jobj;
    }

	public HttpParams put(String name, String value) {
		// A null value is skipped rather than stored, so put(k, null) leaves any existing value
		// for k in place.
		if (name == null || value == null) {
			return this;
		}
		try {
			// Putting an existing name replaces its earlier value.
			jobj.put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}

    public HttpParams put(String name, JSONArray value) {
        if (name == null || value == null) {
            return this;
        }
        try {
            jobj.put(name, value);
        } catch (JSONException e) {
        }
        return this;
    }
    
    public HttpParams put(String name, JSONObject value) {
        if (name == null || value == null) {
            return this;
        }
        try {
            jobj.put(name, value);
        } catch (JSONException e) {
        }
        return this;
    }

	public HttpParams put(String name, int value) {
		if (name == null) {
			return this;
		}
		try {
			jobj.put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}
	
	public HttpParams put(String name, boolean value) {
		if (name == null) {
			return this;
		}
		try {
			jobj.put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}
	
    public HttpParams put(String name, long value) {
        if (name == null) {
            return this;
        }
        try {
            jobj.put(name, value);
        } catch (JSONException e) {
        }
        return this;
    }
	
    public HttpParams put(String name, double value) {
        if (name == null) {
            return this;
        }
        try {
            // JSONObject rejects NaN and infinite doubles with JSONException; that exception is
            // swallowed here, so such values are not stored.
            jobj.put(name, value);
        } catch (JSONException e) {
        }
        return this;
    }
	
	public Object get(String name) {
		try {
			// A missing name throws JSONException, which is turned into null, so callers cannot
			// tell an absent key from a failed lookup.
			return jobj.get(name);
		} catch (JSONException e) {
			return null;
		}
	}

	public String toJsonString() {
		return jobj.toString();
	}
    
    public JSONObject toJson() {
        return jobj;
    }

	public String toUrlString() {
		Iterator<String> itor = jobj.keys();
		StringBuilder sb = new StringBuilder();
		while (itor.hasNext()) {
			String key = itor.next();
			// optString turns numbers and booleans into text and nested values into JSON, and it
			// gives "" for a missing key.
			String value = jobj.optString(key);
			if (value == null) continue;
			if (sb.length() > 0) sb.append("&");
			sb.append(key).append("=");
			try {
				// Only values are encoded, not keys. Example: {"a":1,"b":"x y"} becomes a=1&b=x+y,
				// in the order jobj.keys() returns them.
				sb.append(URLEncoder.encode(value, "utf-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// Returns the query-string form, not JSON, so logging or string concatenation shows
		// a=1&b=... text.
		return toUrlString();
	}
}
