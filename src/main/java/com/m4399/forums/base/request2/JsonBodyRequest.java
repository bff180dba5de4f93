/*
 * Builds an API request from a path, an HTTP method name and a JSON object string, and turns each
 * top-level key of that string into a request parameter. Token and sign are stored for the caller
 * and are not added to the parameters here. Nothing from the response is kept.
 */
package com.m4399.forums.base.request2;

import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forumslib.http.HttpMethod;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBodyRequest extends ApiRequest {

    private String body;// json字符串
    private String path; // path
    private String token;
    private String sign;
    private String method;

    public String getBody() {
        return body;
    }

    public JsonBodyRequest(String path,String method, String body){
        super();
        this.path=path;
        this.body= body;
        this.method=method;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void clear() {

    }
    @Override
    protected boolean isSaveJsonContent2() {
        return true;
    }
    public String getToken(){
        return token;
    }
    public String getExtra2(){
        return (String) getExtra();
    }
    public String getSign(){
        return sign;
    }
    @Override
    public HttpMethod getMethod() {
        // method must not be null here. The comparison is case-sensitive: "GET" gives GET, and
        // anything else, even "get", gives POST.
        if(method.equals("GET"))
            return HttpMethod.GET;
        return HttpMethod.POST;
    }

    // 将 json 字符串中的每个键值对作为请求参数
    @Override
    public void fillParams(Map<String, Object> params) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(body);
            Iterator<String> keys = jsonObject.keys();
            while(keys.hasNext()){
                String key = keys.next();
                putParam(params,key,jsonObject.get(key));
            }
        } catch (JSONException e) {
            // If body is not valid JSON, the JSONObject constructor fails before any key is read.
            // The stack trace is printed and the request continues with no body parameters.
            e.printStackTrace();
        }
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void handleData(JSONObject jsonObject) {

    }
    public void setToken(String value) {
        this.token = value;
    }
    public void setSign(String sign){
        this.sign = sign;
    }
}
