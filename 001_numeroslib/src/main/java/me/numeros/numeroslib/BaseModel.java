package me.numeros.numeroslib;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses map JSON keys to their public fields by exact name. Those fields must not have
 * initializers, since these run after this constructor and would overwrite the parsed values.
 */
public abstract class BaseModel {
    protected JSONObject _data;

    /**
     * Leaves _data null, so toString() and toJSONObject() without update first return or
     * dereference null.
     */
    public BaseModel() {
    }

    /**
     * Creates a new Model from the specified String
     *
     * @param data
     * @throws JSONException
     */
    public BaseModel(String data) throws JSONException {
        this(new JSONObject(data));
    }

    /**
     * Creates a new Model from the specified JSONObject
     *
     * @param data
     * @throws JSONException
     */
    public BaseModel(JSONObject data) throws JSONException {
        _data = data;
        // getFields returns only public fields, inherited ones included. Non-public fields are
        // neither read nor written.
        Field[] fields = getClass().getFields();
        for (Field f : fields) {
            setValue(f);
        }
    }

    /**
     * Sets the value of the specified Field on the current object
     * based on the properties of the JSONObject specified on the
     * constructor. Can be overriden on child classes
     *
     * @param f
     */
    public void setValue(Field f) {
        // Any failure is swallowed, so a missing key or mismatched type leaves the field at its
        // current value.
        try {
            String name = f.getName();
            Type type = f.getType();
            // isNull is true for absent keys and JSON null, so primitives become 0 or false rather
            // than failing.
            if (type == Integer.TYPE)
                f.setInt(this, _data.isNull(name) ? 0 : _data.getInt(name));
            else if (type == Double.TYPE)
                f.setDouble(this, _data.isNull(name) ? 0 : _data.getDouble(name));
            else if (type == Boolean.TYPE)
                f.setBoolean(this, _data.isNull(name) ? false : _data.getBoolean(name));
            else if (type == Long.TYPE)
                f.setLong(this, _data.isNull(name) ? 0 : _data.getLong(name));
            else
                f.set(this, _data.get(name));
        } catch (Exception ex) {
        }
    }

    /**
     * Updates the internal JSONObject data based on the properties of
     * this instance
     */
    public void update() {
        // A fresh object replaces _data, so keys that have no public field are dropped.
        JSONObject n = new JSONObject();
        Field[] fields = getClass().getFields();
        for (Field f : fields)
            storeValue(f, n);
        _data = n;
    }

    /**
     * Assigns the value of the specified Field to the JSONObject n.
     * Can be override to implement custom conversion
     *
     * @param f
     * @param n
     */
    public void storeValue(Field f, JSONObject n) {
        try {
            String name = f.getName();
            Type type = f.getType();
            Object result = f.get(this);
            // Null fields are omitted from the output, not written as JSON null.
            if (result == null)
                return;
            // Nested models are refreshed first so their current field values are stored.
            if (result instanceof BaseModel) {
                BaseModel model = (BaseModel) result;
                model.update();
                n.put(name, model._data);
            } else {
                n.put(name, result);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public String toString() {
        return _data.toString();
    }

    /**
     * Get a String representation of this object, updating the internal
     * JSONObject repsresentation
     *
     * @param update
     * @return String representation
     */
    public String toString(boolean update) {
        if (update) update();
        return toString();
    }

    /**
     * Returns a JSONObject representation of this object
     *
     * @return JSONObject representation
     */
    public JSONObject toJSONObject() {
        return _data;
    }

    /**
     * Returns a JSONObject representation of this object, updating the
     * internal JSONObject repsresentation
     *
     * @param update
     * @return JSONObject representation
     */
    public JSONObject toJSONObject(boolean update) {
        if (update) update();
        return _data;
    }

    /**
     * Gets a String representation of the specified Array of Models
     *
     * @param elements
     * @return String representation
     */
    public static String toString(BaseModel... elements) {
        return toJSONArray(elements).toString();
    }

    /**
     * Gets a JSONArray repsresentation of the specified Array of Models
     *
     * @param elements
     * @return JSONArray representation
     */
    public static JSONArray toJSONArray(BaseModel... elements) {
        JSONArray result = new JSONArray();
        // Each element is updated in place. An empty array gives "[]".
        for (BaseModel m : elements)
            result.put(m.toJSONObject(true));
        return result;
    }
}
