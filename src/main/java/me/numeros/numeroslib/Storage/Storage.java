/*
 * Keeps a lazily loaded map from id to objects of one BaseStorable subclass, persisted as a single
 * JSON array string under the class name through NumerosLibApp. The first get, save, delete or all
 * call loads that string, and every save or delete writes the whole collection back. Elements are
 * rebuilt through the class's public JSONObject constructor by reflection, so each subclass needs
 * one.
 */
package me.numeros.numeroslib.Storage;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import me.numeros.numeroslib.NumerosLibApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Storage<T extends BaseStorable>{

    private HashMap<Integer, T> _loaded;
    private Class<T> _type;
    /**
     * Passed to toArray so results have the element type T; with a zero-length array, as
     * StoredTask passes, each call returns a new array.
     */
    private T[] _arrayBase;

    /**
     * Lowest id handed out so far by getNewId; null until its first call and never reset by save
     * or delete.
     */
    private Integer _min;

    public Storage(Class<T> type, T[] arrayBase){
        this._type = type;
        this._arrayBase = arrayBase;
    }
    private String getGenericName(){
        return _type.getName();
    }

    private void box(){
        JSONArray result = new JSONArray();
        for (T m : all()) {
            result.put(m.toJSONObject());
        }
        NumerosLibApp.storeString(getGenericName(), result.toString());
    }

    private void unbox(){
        try {
            String stored = NumerosLibApp.restoreString(getGenericName());
            // A missing entry reads as an empty array, so a new store starts empty without error.
            JSONArray array = (stored == null) ? new JSONArray() : new JSONArray(stored);
            parse(array);
        } catch (Exception ex) {
            Log.e("Storage", ex.getMessage());
            // What can't be read is dropped, and the store starts empty.
            _loaded = new HashMap<>();
        }
    }

    public T get(Integer id){
        if(_loaded == null) unbox();
        return _loaded.get(id);
    }

    private void parse(JSONArray data) throws JSONException {
        HashMap<Integer, T> tmp = new HashMap<>();

        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                // An element that fails to build is skipped and the rest still load.
                try {
                    Class<?> c = Class.forName(getGenericName());
                    Constructor<?> cons = c.getConstructor(JSONObject.class);

                    T object = (T)cons.newInstance(data.getJSONObject(i));
                    // With duplicate ids, the later element wins.
                    tmp.put(object.getId(), object);
                }catch(Exception ex){}
            }
        }

        _loaded = tmp;
    }

    public void save(T ... objects){
        if(_loaded == null) unbox();
        for(T item : objects) {
            _loaded.put(item.getId(), item);
        }
        box();
    }

    public void delete(T object){
        delete(object.getId());
    }

    public void delete(int id){
        if(_loaded == null) unbox();
        _loaded.remove(id);
        box();
    }

    public T[] all(){
        if(_loaded == null) unbox();
        return _loaded.values().toArray(_arrayBase);
    }

    public T[] list(int pageNumber, int pageSize){
        T[] source = all();

        // Pages are 1-based: page 3 of size 10 starts at index 20 and, with 25 items, copies
        // indices 20 to 24.
        int index = (pageNumber * pageSize) - pageSize;

        if(source.length <= index)
            return new ArrayList<T>().toArray(_arrayBase);

        return Arrays.copyOfRange(source, index, Math.min(index + pageSize, source.length));
    }

    public T[] sorted(){
        T[] result = all();
        Arrays.sort(result, new Comparator<T>() {
            @Override
            public int compare(T t, T t1) {
                // Null items and null sort values compare as empty strings, so they sort first.
                String v1 = t == null ? "" : t.getSortValue();
                String v2 = t1 == null ? "" : t1.getSortValue();

                if(v1 == null) v1 = "";
                if(v2 == null) v2 = "";

                return v1.compareToIgnoreCase(v2);
            }
        });
        return result;
    }

    public synchronized int getNewId(){
        // Starts at 0 and drops to the smallest stored id: ids 5, -2 and 7 give -2, so the first
        // result is -3.
        if(_min == null){
             _min = 0;
            for(T item : all()){
                if(item.getId() <= _min) _min = item.getId();
            }
        }

        _min -= 1;
        return _min;
    }
}
