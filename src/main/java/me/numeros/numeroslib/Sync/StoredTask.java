/*
 * Persisted record of one queued sync task: its id, a subclass-defined identifier and a string
 * payload. All records share one lazily created Storage, keyed by id and saved under this class's
 * name, and BaseTaskProcessor.nextId gives them ids from 0 upward. dataInt and dataJSON read the
 * payload back as an int or a JSON object.
 */
package me.numeros.numeroslib.Sync;

import me.numeros.numeroslib.Storage.BaseStorable;
import me.numeros.numeroslib.Storage.Storage;

import org.json.JSONException;
import org.json.JSONObject;

public class StoredTask extends BaseStorable {

    private static Storage<StoredTask> _storage;

    public int id;
    public int identifier;
    public String data;

    public StoredTask(int id, int identifier, String data){
        this.id = id;
        this.identifier = identifier;
        this.data = data;
    }

    public StoredTask(JSONObject data) throws JSONException {
        super(data);
    }

    public static Storage<StoredTask> getStorage(){
        if(_storage == null) {
            _storage = new Storage<>(StoredTask.class, new StoredTask[0]);
        }
        return _storage;
    }

    @Override
    public String getSortValue() {
        return String.valueOf(id);
    }

    @Override
    public int getId() {
        return id;
    }

    public int dataInt(){
        return Integer.parseInt(data);
    }

    public JSONObject dataJSON() throws JSONException {
        return new JSONObject(data);
    }
}
