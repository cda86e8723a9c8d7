/*
 * Stand-in for the command message of OPPO's push SDK (obfuscated names), which is not served: the
 * command, its response code and its content, a JSON object whose list results are read by b.
 */
package e.g.a.g;

import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class b_2 extends c_2 {
    /** The command. */
    public int d;
    /** The content. */
    public String e_3;
    /** The response code. */
    public int f;

    /**
     * The (id, name) pairs of the array under listKey in content; none when content is not such
     * JSON.
     */
    public static List<Pair<String, String>> b(String content, String listKey, String idKey, String nameKey) {
        List<Pair<String, String>> result = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(content).getJSONArray(listKey);
            for (int index = 0; index < array.length(); index++) {
                JSONObject item = array.getJSONObject(index);
                result.add(Pair.create(item.optString(idKey), item.optString(nameKey)));
            }
        } catch (JSONException | NullPointerException ex) {
            e.g.a.h.a.b("parse " + listKey + " failed: " + ex.getMessage());
        }
        return result;
    }
}
