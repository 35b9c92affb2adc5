/*
 * Wraps a JSONObject of request parameters with typed put methods that return this for chaining,
 * and renders it as JSON text or as a URL query string. Every put ignores a null key, the String,
 * JSONArray and JSONObject puts also ignore a null value, and all of them swallow JSONException.
 * The backing object is an inner JSONObject subclass. It is made serializable by writing its JSON
 * text and reading that text back into itself, since JSONObject is not Serializable.
 */
package com.quavatro.cyvozo.atom;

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

public class HttpParams implements java.io.Serializable
{
  private static final long serialVersionUID = 371097199844879666L;
  JSONObject jobj = new InKeJSONObject();

  public JSONObject getJsonObj()
  {
    return this.jobj;
  }

  public HttpParams put(String key, String val)
  {
    if ((key != null) && (val != null)) {
      try
      {
        // Putting an existing key replaces its value.
        this.jobj.put(key, val);
      } catch (JSONException e) {
      }
    }
    return this;
  }

  public HttpParams put(String key, JSONArray val)
  {
    if ((key != null) && (val != null)) {
      try
      {
        this.jobj.put(key, val);
      } catch (JSONException e) {
      }
    }
    return this;
  }

  public HttpParams put(String key, JSONObject val)
  {
    if ((key != null) && (val != null)) {
      try
      {
        this.jobj.put(key, val);
      } catch (JSONException e) {
      }
    }
    return this;
  }

  public HttpParams put(String key, int val)
  {
    if (key == null) return this;
    try {
      this.jobj.put(key, val);
    }
    catch (JSONException e) {
    }
    return this;
  }

  public HttpParams put(String key, boolean val)
  {
    if (key == null) return this;
    try {
      this.jobj.put(key, val);
    }
    catch (JSONException e) {
    }
    return this;
  }

  public HttpParams put(String key, long val)
  {
    if (key == null) return this;
    try {
      this.jobj.put(key, val);
    }
    catch (JSONException e) {
    }
    return this;
  }

  public HttpParams put(String key, double val)
  {
    if (key == null) return this;
    // JSONObject rejects NaN and infinite doubles with JSONException. That exception is swallowed
    // here, so such a value is simply not added.
    try {
      this.jobj.put(key, val);
    }
    catch (JSONException e) {
    }
    return this;
  }

  /**
   * A missing key returns null instead of throwing.
   */
  public Object get(String key) {
    try {
      return this.jobj.get(key);
    } catch (JSONException localJSONException) {
    }
    return null;
  }

  public String toJsonString()
  {
    return this.jobj.toString();
  }

  public JSONObject toJson() {
    return this.jobj;
  }

  public String toUrlString() {
    // Non-string values are converted by optString and every value is URL-encoded. For example,
    // {"a":"x y","b":1} gives "a=x+y&b=1".
    Iterator it = this.jobj.keys();
    String key = null;
    String val = null;
    StringBuilder sb = new StringBuilder();
    while (it.hasNext()) {
      key = (String)it.next();
      val = this.jobj.optString(key);
      if (val == null)
        continue;
      // The & goes only between pairs, never before the first or after the last.
      if (sb.length() > 0) sb.append("&");
      sb.append(key);
      sb.append("=");
      try {
        sb.append(URLEncoder.encode(val, "utf-8"));
      }
      catch (UnsupportedEncodingException e)
      {
      }
    }
    return sb.toString();
  }

  @Override
  public String toString()
  {
    return toUrlString();
  }

  private class InKeJSONObject extends JSONObject implements Serializable
  {
    private static final long serialVersionUID = 9105657657077744500L;

    /**
     * The JSON text is written after the default fields, and readObject must read back in the same
     * order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
      out.defaultWriteObject();
      out.writeObject(this.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
      in.defaultReadObject();
      String text;
      try {
        text = (String) in.readObject();
      } catch (OptionalDataException e) {
        return; // stream written before the contents were stored
      }
      try {
        JSONObject src = new JSONObject(text);
        Iterator it = src.keys();
        while (it.hasNext()) {
          String k = (String) it.next();
          // Each key is put back into this object. Nested objects and arrays return as freshly
          // parsed JSONObject and JSONArray values. Malformed text fails the read with
          // InvalidObjectException.
          this.put(k, src.get(k));
        }
      } catch (JSONException e) {
        throw new InvalidObjectException(e.getMessage());
      }
    }
  }
}
