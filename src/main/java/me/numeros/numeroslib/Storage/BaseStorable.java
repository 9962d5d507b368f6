/*
 * Base for models kept by Storage: each supplies the integer key used in its map and the string
 * used for sorting.
 */
package me.numeros.numeroslib.Storage;

import me.numeros.numeroslib.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseStorable extends BaseModel {
    public BaseStorable() {
    }

    public BaseStorable(JSONObject data) throws JSONException {
        super(data);
    }

    public abstract String getSortValue();
    public abstract int getId();
}
