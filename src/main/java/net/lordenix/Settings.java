/*
 * Wraps one displaySummary flag in a JSON object and renders it as JSON text.
 */
package net.lordenix;

import org.json.JSONObject;

public class Settings {

    JSONObject json = new JSONObject();

    public Settings(boolean displaySummary){
        json.put("displaySummary", displaySummary);
    }

    @Override
    public String toString(){
        return json.toString();
    }
}
