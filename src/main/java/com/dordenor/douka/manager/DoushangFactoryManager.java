/*
 * Wraps two blocking form POSTs for a user's entries: one fetches the list and maps each JSON
 * object onto a Douka, the other sends one Douka's fields. Both send the caller's username and
 * web_token and pass every value through enc(). Both treat only status 1 as success. Neither
 * method throws; failures become a list or false, so a caller cannot tell a refusal from a network
 * error.
 */
package com.dordenor.douka.manager;

import com.dordenor.douka.model.Douka;
import com.syvolin.https.MyHttpHelper;
import com.syvolin.utils.MyConstance;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The signed-in user's douka entries on the app's server, reached with the user's name and web
 * token: {"status":1,"data":[{entry},...]}, where an entry holds the fields of Douka.
 */
public class DoushangFactoryManager {
    public static final String GET_DOUKA_ALL = MyConstance.SERVER + "/douka/get_all";
    public static final String ADD_DOUKA = MyConstance.SERVER + "/douka/add";

    /** The user's entries; empty when the server refuses or cannot be reached. */
    public static ArrayList<Douka> getDoukaAll(String username, String webToken) {
        ArrayList<Douka> doukas = new ArrayList<Douka>();
        try {
            // Any exception from here on is swallowed, and whatever was already added is returned.
            // A reply that fails to parse gives an empty list, but an error partway through the
            // array leaves the entries before it in the list.
            JSONObject reply = new JSONObject(MyHttpHelper.sendPost(GET_DOUKA_ALL, "username=" + enc(username) + "&web_token=" + enc(webToken)));
            // Any status other than 1 skips the loop, and the list comes back empty.
            if (reply.getInt("status") == 1) {
                JSONArray array = reply.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // optString yields an empty string for a missing key, so an absent field comes
                    // back as "" rather than null.
                    doukas.add(new Douka().setZone(o.optString("zone")).setNickName(o.optString("nick_name"))
                            .setSource(o.optString("source")).setSkill(o.optString("skill")).setWantGet(o.optString("want_get"))
                            .setPhone(o.optString("phone")).setWeixinNumber(o.optString("weixin_number"))
                            .setCallName(o.optString("call_name")).setCity(o.optString("city")).setHeadImgUrl(o.optString("head_img_url")));
                }
            }
        } catch (Exception e) {
        }
        return doukas;
    }

    /** Stores a new entry for the user; whether the server took it. */
    public static boolean addDouka(String username, String webToken, Douka douka) {
        try {
            // All ten fields go into the form whether filled or not; unset ones become empty
            // values through enc().
            String params = "username=" + enc(username) + "&web_token=" + enc(webToken) + "&zone=" + enc(douka.getZone())
                    + "&nick_name=" + enc(douka.getNickName()) + "&source=" + enc(douka.getSource()) + "&skill=" + enc(douka.getSkill())
                    + "&want_get=" + enc(douka.getWantGet()) + "&phone=" + enc(douka.getPhone())
                    + "&weixin_number=" + enc(douka.getWeixinNumber()) + "&call_name=" + enc(douka.getCallName())
                    + "&city=" + enc(douka.getCity()) + "&head_img_url=" + enc(douka.getHeadImgUrl());
            // Only status 1 counts as stored. Another status, a reply that isn't JSON, or a failed
            // request all end as false.
            return new JSONObject(MyHttpHelper.sendPost(ADD_DOUKA, params)).getInt("status") == 1;
        } catch (Exception e) {
            return false;
        }
    }

    private static String enc(String text) throws Exception {
        // Null is sent as an empty value rather than the text "null". Other text is
        // percent-encoded as UTF-8, so for example a space becomes "+" and "&" becomes "%26".
        return URLEncoder.encode(text == null ? "" : text, "UTF-8");
    }
}
