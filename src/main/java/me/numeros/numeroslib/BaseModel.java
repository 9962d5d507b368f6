/*
 * Binds a subclass's public fields to a JSONObject by reflection. Construction stores the JSON and
 * an optional map of renamed keys, then fills every public field, inherited ones included, through
 * setValue, which converts each JSON value by the field's declared type. In the other direction,
 * update() rebuilds the stored JSON from the current field values through storeValue, and the
 * toString and toJSONObject variants return that JSON, rebuilding it first when asked. Subclass
 * field initializers run after this constructor and would overwrite the values it sets.
 */
package me.numeros.numeroslib;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseModel
{
// ------------------------------ FIELDS ------------------------------

    protected JSONObject _data;
    /**
     * Maps a Java field name to the JSON key read in its place. Names missing from the map are
     * read as they are.
     */
    private HashMap<String,String> _keys;

// --------------------------- CONSTRUCTORS ---------------------------

    public BaseModel(){}

    public BaseModel(String data) throws JSONException
    {
        this(new JSONObject(data), new HashMap<String,String>());
    }

    public BaseModel(JSONObject data) throws JSONException
    {
        this(data, new HashMap<String,String>());
    }

    public BaseModel(JSONObject data, HashMap<String,String> keys) throws JSONException
    {
        // Both fields must be assigned before the loop, because setValue reads them and subclasses
        // may override it.
        _data = data;
        _keys = keys;
        Field[] fields = this.getClass().getFields();
        for(Field field : fields){
            setValue(field);
        }
    }

// -------------------------- PUBLIC METHODS --------------------------

    public void setValue(Field field)
    {
        String fieldName = field.getName();
        if(_keys.containsKey(fieldName))
            fieldName = _keys.get(fieldName);
        setValue(field,fieldName);
    }

    /**
     * A null or missing key gives 0 or false for primitives and null for boxed and Date fields. A
     * value of the wrong type throws, and so does a missing key for any other field type; the
     * catch then leaves the field unchanged.
     */
    public void setValue(Field field, String fieldName)
    {
        try {
            Type type = field.getType();
            if (type == int.class){
                field.setInt(this, _data.isNull(fieldName)?0:_data.getInt(fieldName));
            }else if (type == Integer.class){
                field.set(this, _data.isNull(fieldName)?null:_data.getInt(fieldName));
            }else if (type == double.class){
                field.setDouble(this, _data.isNull(fieldName)?0:_data.getDouble(fieldName));
            }else if (type == Double.class){
                field.set(this, _data.isNull(fieldName)?null:_data.getDouble(fieldName));
            }else if (type == float.class){
                field.setFloat(this, _data.isNull(fieldName)?0:(float)_data.getDouble(fieldName));
            }else if (type == Float.class){
                field.set(this, _data.isNull(fieldName)?null:(float)_data.getDouble(fieldName));
            }else if (type == boolean.class){
                field.setBoolean(this, _data.isNull(fieldName)?false:_data.getBoolean(fieldName));
            }else if (type == Boolean.class){
                field.set(this, _data.isNull(fieldName)?null:_data.getBoolean(fieldName));
            }else if (type == long.class){
                field.setLong(this, _data.isNull(fieldName)?0:_data.getLong(fieldName));
            }else if (type == Long.class) {
                field.set(this, _data.isNull(fieldName)?null:_data.getLong(fieldName));
            }else if (type == Date.class) {
                field.set(this,_data.isNull(fieldName)?null:fromNetString(_data.getString(fieldName)));
            }else{
                field.set(this, _data.get(fieldName));
            }
        }catch(Exception ex){}
    }

    /**
     * Accepts the .NET-style form: "/Date(1500)/" strips to "1500" and yields 1500 ms after the
     * epoch. Any other text falls back to Date.parse. Returns null when neither gives a date, and
     * text must not be null.
     */
    public static Date fromNetString(String text){
        if(text.startsWith("\\/Date(")||text.startsWith("/Date(")){
            text = text.replaceAll("[^0-9]","");
            if(!TextUtils.isEmpty(text)){
                try{
                    return new Date(Long.parseLong(text));
                }catch(NumberFormatException ex){}
            }
        }else{
            try {
                return new Date(Date.parse(text));
            }catch(Exception ex){}
        }
        return null;
    }

    /**
     * Replaces _data completely, so JSON entries with no matching public field are dropped. Keys
     * are the field names, without the _keys renaming.
     */
    public void update()
    {
        JSONObject data = new JSONObject();

        Field[] fields = this.getClass().getFields();
        for(Field field : fields) {
            storeValue(field, data);
        }
        _data = data;
    }

    public void storeValue(Field field, JSONObject data)
    {
        try{
            String fieldName = field.getName();
            Object value = field.get(this);
            // A null field is left out of the output rather than written as JSON null.
            if(value == null)
                return;
            if(value instanceof Date){
                // Written as a "\/Date(ms)\/" string, which fromNetString reads back.
                data.put(fieldName, String.format("\\/Date(%d)\\/", ((Date) value).getTime()));
            }else if(value instanceof BaseModel){
                BaseModel baseModel = (BaseModel)value;
                // A nested model is rebuilt first so that its stored JSON matches its current
                // fields.
                baseModel.update();
                data.put(fieldName, baseModel._data);
            }else{
                data.put(fieldName, value);
            }
        }catch(Exception ex){}
    }

    @Override
    public String toString()
    {
        return _data.toString();
    }

    public String toString(boolean update)
    {
        if(update)
            update();
        return toString();
    }

    public JSONObject toJSONObject()
    {
        return _data;
    }

    public JSONObject toJSONObject(boolean update)
    {
        if(update)
            update();
        return _data;
    }

    public static String toString(BaseModel... elements)
    {
        return toJSONArray(elements).toString();
    }

    public static JSONArray toJSONArray(BaseModel... elements)
    {
        JSONArray result = new JSONArray();
        // Each element is rebuilt before it is added, so the array reflects current field values.
        for(BaseModel baseModel : elements){
            result.put(baseModel.toJSONObject(true));
        }
        return result;
    }
}
