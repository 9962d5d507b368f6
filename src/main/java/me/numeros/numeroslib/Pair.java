package me.numeros.numeroslib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of text and value read from JSON; a null or missing value becomes 0.
 */
public class Pair extends BaseModel{
  public Pair(JSONObject data) throws JSONException {
    super(data);
  }

  public String text;
  public int value;
}
