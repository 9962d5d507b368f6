/*
 * Models a place returned by the Google Places web service and runs nearby-search and details
 * requests for it. Each request fills the Parameters of an anonymous GenericCommunicator, whose
 * onPostExecute parses the body and hands the result to the IDataCallback. The reflective
 * BaseModel constructor fills the fields, and the setValue override reads the coordinates. Any
 * failure while parsing a response is reported as a connection error with null data.
 */
package me.numeros.numeroslib.Google;

import android.text.TextUtils;

import java.lang.reflect.Field;

import me.numeros.numeroslib.BaseModel;
import me.numeros.numeroslib.GenericCommunicator;
import me.numeros.numeroslib.IDataCallback;
import me.numeros.numeroslib.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Place extends BaseModel{

  public String name;
  public String place_id;
  public String icon;
  public String formatted_address;
  public String formatted_phone_number;
  public String international_phone_number;
  public double lat;
  public double lng;
  /**
   * BaseModel's constructor calls the overridden setValue, so these fields must keep having no
   * initializers, or the values it sets would be reset.
   */
  public Place(JSONObject data) throws JSONException {
    super(data);
  }

  @Override
  public void setValue(Field f) {
    // The flat read runs first, so lat and lng become 0 when there are no top-level keys; the
    // nested geometry.location read then overwrites them if it is present.
    super.setValue(f);
    // Coordinates are nested under geometry.location in the Places response
    if (f.getName().equals("lat") || f.getName().equals("lng"))
      try {
        JSONObject g = _data.getJSONObject("geometry");
        JSONObject loc = g.getJSONObject("location");
        if (f.getName().equals("lat"))
          lat = loc.getDouble("lat");
        else
          lng = loc.getDouble("lng");
      } catch (Exception ex) {
      }
    else
      super.setValue(f);
  }

  /**
   * An element that fails to parse stays null, so the array keeps the input length.
   */
  public static Place [] parse(JSONArray data){
    Place[] result = new Place[data.length()];
    for(int i = 0; i < data.length(); i++)
      try{
        result[i] = new Place(data.getJSONObject(i));
      }catch (Exception ex){
      }
    return result;
  }

  public static void nearbysearch(String key, String type, double lat, double lng, int radius, String nextPage, final IDataCallback<PagedResult> callback){
    nearbysearch(key, new String[]{type}, lat, lng, radius, nextPage, callback);
  }

  public static void nearbysearch(String key, String[] types , double lat, double lng, int radius, String nextPage, final IDataCallback<PagedResult> callback){
    // The response body arrives in onPostExecute; a missing results key also counts as a
    // connection error.
    GenericCommunicator comm = new GenericCommunicator(2){
      @Override
      protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
          PagedResult result = new PagedResult();
          JSONObject json = new JSONObject(s);
          result.nextPageToken = json.isNull("next_page_token") ? null : json.getString("next_page_token");
          result.places = parse(json.getJSONArray("results"));
          callback.onFinish(ServerResponse.success(), result);
        } catch (Exception ex){
          callback.onFinish(ServerResponse.connectionError(), null);
        }
      }
    };
    // For example, lat 40.5 and lng -3.7 give "40.5,-3.7".
    comm.Parameters.put("location", String.format("%s,%s", lat, lng));
    comm.Parameters.put("radius", String.valueOf(radius));
    // For example, {"cafe","bar"} becomes "cafe|bar".
    comm.Parameters.put("types" , TextUtils.join("|", types));
    comm.Parameters.put("key" , key);
    if(nextPage != null)
      comm.Parameters.put("next_page_token" , nextPage);
    comm.execute("https://maps.googleapis.com/maps/api/place/nearbysearch/json");
  }

  public static void details(String key, String place_id, final IDataCallback<Place> callback){
    GenericCommunicator comm = new GenericCommunicator(2){
      @Override
      protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
          JSONObject json = new JSONObject(s);
          // The place sits under the "result" key of the details response.
          Place result = new Place(json.getJSONObject("result"));
          callback.onFinish(ServerResponse.success(), result);
        } catch (Exception ex){
          callback.onFinish(ServerResponse.connectionError(), null);
        }
      }
    };
    comm.Parameters.put("placeid" , place_id);
    comm.Parameters.put("key" , key);
    comm.execute("https://maps.googleapis.com/maps/api/place/details/json");
  }
}
