/*
 * Model of a stored file record, built from a JSONObject through BaseModel. parse returns an array
 * as long as the input, and elements that fail to parse stay null.
 */
package me.numeros.numeroslib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoredFile extends BaseModel {
    public String fileId;
    public String filename;
    public String contentType;
    public int type;

    public StoredFile(JSONObject data) throws JSONException {
        super(data);
    }

    public static StoredFile[] parse(JSONArray data){
        StoredFile[] result = new StoredFile[data.length()];
        for(int i=0;i<data.length();i++){
            try {
                result[i] = new StoredFile(data.getJSONObject(i));
            }catch(Exception ex){}
        }
        return result;
    }
}
