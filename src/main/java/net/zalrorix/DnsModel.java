/*
 * Server model built from a JSON response: parse joins the dns array into one comma-separated
 * string and reads the cli field as the user IP.
 */
package net.zalrorix;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DnsModel extends ServerModel{
    private String dns = "";
    private String userIp = "";

    protected DnsModel(){

    }

    public String getDNS(){
        return dns;
    }

    public String getUserIP(){
        return userIp;
    }

    @Override
    public void parse(JSONObject contentJson) {
        JSONArray dnsJsonArray = JSONUtils.getJSONArray("dns", contentJson);
        if(dnsJsonArray != null){
            for (int i = 0; i < dnsJsonArray.length(); i++) {
                // The comma is added only once dns is non-empty, so ["a","b"] gives "a,b" and
                // ["","b"] gives "b". A second parse on the same instance appends to the earlier
                // value.
                if(!TextUtils.isEmpty(dns)){
                    dns += ",";
                }
                dns += JSONUtils.getString(i, dnsJsonArray);
            }
        }
        userIp = JSONUtils.getString("cli", contentJson);

    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

}
