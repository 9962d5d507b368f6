/*
 * Maps JSON objects onto the public fields of subclasses and back again. A constructor stores the
 * JSON, then fills each public field from it through setValue, using the optional key map to
 * rename JSON keys. update() does the reverse, rebuilding the JSON from the current field values.
 * The toString and toJSONObject overloads can refresh first by calling update().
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

public abstract class BaseModel {

	protected JSONObject _data;
	private HashMap<String, String> _keys;

	public BaseModel() {
	}

	public BaseModel(String data) throws JSONException {
		this(new JSONObject(data), new HashMap<String, String>());
	}

	public BaseModel(JSONObject data) throws JSONException {
		this(data, new HashMap<String, String>());
	}

	public BaseModel(JSONObject data, HashMap<String, String> keys) throws JSONException {
		_data = data;
		_keys = keys;
		// getFields returns public fields only, including inherited ones, so non-public fields are
		// never filled.
		Field[] fields = getClass().getFields();
		for (Field field : fields) {
			setValue(field);
		}
	}

	public static String toString(BaseModel... elements) {
		return toJSONArray(elements).toString();
	}

	public static JSONArray toJSONArray(BaseModel... elements) {
		JSONArray result = new JSONArray();
		for (BaseModel m : elements) {
			result.put(m.toJSONObject(true));
		}
		return result;
	}

	// Field stuff

	public void setValue(Field field) {
		String fieldName = field.getName();
		// The key map is used only when reading; update() writes each value under the field's own
		// name.
		if (_keys.containsKey(fieldName)) {
			fieldName = _keys.get(fieldName);
		}
		setValue(field, fieldName);
	}

	public void setValue(Field field, String fieldName) {
		try {
			Type type = field.getType();
			if (type == int.class) {
				// isNull is also true for a missing key, so absent primitives become 0 or false.
				field.setInt(this, _data.isNull(fieldName) ? 0 : _data.getInt(fieldName));
			} else if (type == double.class) {
				field.setDouble(this, _data.isNull(fieldName) ? 0.0 : _data.getDouble(fieldName));
			} else if (type == boolean.class) {
				field.setBoolean(this, _data.isNull(fieldName) ? false : _data.getBoolean(fieldName));
			} else if (type == long.class) {
				field.setLong(this, _data.isNull(fieldName) ? 0 : _data.getLong(fieldName));
			} else if (type == Date.class) {
				field.set(this, _data.isNull(fieldName) ? null : fromNetString(_data.getString(fieldName)));
			} else {
				// Any failure, such as a missing key or a type mismatch, is swallowed, and the
				// field keeps its prior value.
				field.set(this, _data.get(fieldName));
			}
		} catch (Exception e) {
		}
	}

	// Keeps only the digits and reads them as epoch milliseconds
	public static Date fromNetString(String netString) {
		// For example, "/Date(1500000000000)/" becomes "1500000000000". A string with no digits
		// returns null.
		final String s = netString.replaceAll("[^0-9]", "");
		if (!TextUtils.isEmpty(s)) {
			try {
				// A digit run too long for a long throws here, so null is returned.
				return new Date(Long.parseLong(s));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	// Store stuff

	public void update() {
		JSONObject result = new JSONObject();
		Field[] fields = getClass().getFields();
		for (Field field : fields) {
			storeValue(field, result);
		}
		_data = result;
	}

	public void storeValue(Field field, JSONObject result) {
		try {
			final String fieldName = field.getName();
			Object value = field.get(this);
			// Null fields are left out of the result entirely.
			if (value == null) return;
			if (value instanceof BaseModel) {
				BaseModel model = (BaseModel) value;
				model.update();
				result.put(fieldName, model._data);
			} else if (value instanceof Date) {
				// Written in the /Date(ms)/ form that fromNetString reads back.
				result.put(fieldName, "/Date(" + ((Date) value).getTime() + ")/");
			} else {
				result.put(fieldName, value);
			}
		} catch (Exception e) {
		}
	}

	// Out to String

	@Override
	public String toString() {
		return _data.toString();
	}

	public String toString(boolean update) {
		if (update) {
			update();
		}
		return toString();
	}

	public JSONObject toJSONObject() {
		// This returns the live object, not a copy, so a caller's edits change the model's data.
		return _data;
	}

	public JSONObject toJSONObject(boolean update) {
		if (update) {
			update();
		}
		return _data;
	}

}
