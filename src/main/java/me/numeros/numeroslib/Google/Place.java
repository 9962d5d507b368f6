/*
 * Models one result of the Google Places web service and wraps two of its requests. nearbysearch
 * and details fill a GenericCommunicator's Parameters and execute it against the service URL. In
 * onPostExecute they parse the JSON reply into Place objects, which the callback receives with a
 * success response; any exception during parsing instead reports a connection error with a null
 * result. Construction goes through BaseModel, whose loop calls the overridden setValue, so lat
 * and lng come from the nested geometry.location object.
 */
package me.numeros.numeroslib.Google;

import android.text.TextUtils;

import java.lang.reflect.Field;

import me.numeros.numeroslib.BaseModel;
import me.numeros.numeroslib.IO.GenericCommunicator;
import me.numeros.numeroslib.IO.IDataCallback;
import me.numeros.numeroslib.IO.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Place extends BaseModel
{
// ------------------------------ FIELDS ------------------------------

    public String place_id,formatted_address,name,international_phone_number,
                  formatted_phone_number,icon;
    public double lat, lng;

// --------------------------- CONSTRUCTORS ---------------------------

    public Place(JSONObject data) throws JSONException
    {

        super(data);
    }

// -------------------------- OTHER METHODS --------------------------

    public static Place[] parse(JSONArray data)
    {
        // The array keeps the input's length, and an element that fails to parse stays null.
        Place[] result = new Place[data.length()];
        for(int i=0;i<data.length();i++){
            try{
                result[i] = new Place(data.getJSONObject(i));
            }catch (Exception ex){}
        }
        return result;
    }

    public static void nearbysearch(String key, String type, double lat, double lng, int radius, String pageToken, final IDataCallback<PagedResult> callback) {
        // Wraps the single type in a one-element array for the array overload.
        nearbysearch(key, new String[]{type}, lat, lng, radius, pageToken, callback);
    }

    public static void nearbysearch(String key, String[] types, double lat, double lng, int radius, String pageToken, final IDataCallback<PagedResult> callback)
    {
        GenericCommunicator comm = new GenericCommunicator(2){
            @Override
            protected void onPostExecute(String data)
            {
                super.onPostExecute(data);

                try {
                    PagedResult result = new PagedResult();
                    JSONObject obj = new JSONObject(data);
                    // nextPageToken stays null when the reply carries no next_page_token.
                    result.nextPageToken = obj.isNull("next_page_token")?null:obj.getString("next_page_token");
                    result.places = Place.parse(obj.getJSONArray("results"));
                    callback.onFinish(ServerResponse.success(), result);
                }catch (Exception ex){
                    callback.onFinish(ServerResponse.connectionError(),null);
                }
            }
        };
        // Formats as "lat,lng", so 48.85 and 2.35 give "48.85,2.35". Several types are joined with
        // pipes, so {"cafe","bar"} becomes "cafe|bar".
        comm.Parameters.put("location",String.format("%s,%s",lat,lng));
        comm.Parameters.put("radius",String.valueOf(radius));
        comm.Parameters.put("types",TextUtils.join("|",types));
        comm.Parameters.put("key",key);
        if(pageToken != null)
            comm.Parameters.put("next_page_token",pageToken);
        comm.execute("https://maps.googleapis.com/maps/api/place/nearbysearch/json");
    }

    public static void details(String key, String place_id, final IDataCallback<Place> callback)
    {
        GenericCommunicator comm = new GenericCommunicator(2){
            @Override
            protected void onPostExecute(String data)
            {
                super.onPostExecute(data);

                try {
                    JSONObject obj = new JSONObject(data);
                    // The place fields are read from the reply's result object, not from its top
                    // level.
                    Place result = new Place(obj.getJSONObject("result"));
                    callback.onFinish(ServerResponse.success(), result);
                }catch (Exception ex){
                    callback.onFinish(ServerResponse.connectionError(),null);
                }
            }
        };
        comm.Parameters.put("placeid",place_id);
        comm.Parameters.put("key",key);
        comm.execute("https://maps.googleapis.com/maps/api/place/details/json");
    }

    /**
     * For lat and lng, the base lookup reads a top-level key, which gives 0 when it is absent. The
     * value is then overwritten from geometry.location, so
     * {"geometry":{"location":{"lat":1.5,"lng":2.5}}} gives lat 1.5. If that path is missing, the
     * value from the base lookup stays.
     */
    @Override
    public void setValue(Field field)
    {
        super.setValue(field);
        if(field.getName().equals("lat")||field.getName().equals("lng"))
        {
            try {
                JSONObject obj = _data.getJSONObject("geometry").getJSONObject("location");
                if(field.getName().equals("lat"))
                    lat = obj.getDouble("lat");
                else
                    lng = obj.getDouble("lng");
            }catch(Exception ex){}
        }else{
            super.setValue(field);
        }
    }
}
