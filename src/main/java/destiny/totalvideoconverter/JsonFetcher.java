package destiny.totalvideoconverter;

import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Fetches a JSON document over HTTP. */
public class JsonFetcher {
    /** Returns the JSON object at url, or null when the fetch or the parse fails. */
    public JSONObject getJson(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // "\\A" matches only at the start of input, so next() returns the whole body. An empty
            // body throws here and also ends in null.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            Log.e("JsonFetcher", "Could not load " + url, e);
            return null;
        }
    }
}
