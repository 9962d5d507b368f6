package me.numeros.numeroslib.Google;

import me.numeros.numeroslib.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model whose language and name fields are filled from matching JSON keys by BaseModel's
 * reflective constructor.
 */
public class Language extends BaseModel{
  public Language(JSONObject data) throws JSONException {
    super(data);
  }

  public String language;
  public String name;
}
