/*
 * Turns a response body into the requested type with Gson after checking the JSON's top-level
 * code. Code 1004 copies goods_id and redirect_url from data into a new errData object and clears
 * data. Code 401 logs the session out and resets the app cache before parsing, and other codes
 * parse unchanged. Any exception makes the result null, and the body is closed in every case.
 */
package com.lantavel.mfstudy.net;

import okhttp3.ResponseBody;

import com.lantavel.mfstudy.App;
import com.lantavel.mfstudy.model.bean.BaseResponseBean;
import com.lantavel.mfstudy.model.UserRepository;

import java.lang.reflect.Type;

import org.json.JSONObject;

final class GsonResponseBodyConverter<T> implements retrofit2.Converter {
    private com.google.gson.Gson gson;
    private Type type;

    @Override
    public Object convert(Object o) throws java.io.IOException {
        return fromResponseBody((ResponseBody) o);
    }

    public GsonResponseBodyConverter(com.google.gson.Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    public T fromResponseBody(ResponseBody responseBody) throws java.io.IOException {
        // string() reads the whole body into memory, so the stream is used up once, here.
        String jsonString = responseBody.string();
        T result = null;
        try {
            JSONObject tempObj = new JSONObject(jsonString);
            int code = tempObj.optInt("code");

            if(code == 1004){
                JSONObject dataObj = tempObj.optJSONObject("data");

                // If data is absent, dataObj is null, and the resulting exception makes the whole
                // response null.
                BaseResponseBean.ErrorData errorData = new BaseResponseBean.ErrorData(dataObj.optString("goods_id"),dataObj.optString("redirect_url"));
                JSONObject errorObj = new JSONObject(gson.toJson(errorData));
                tempObj.put("errData",errorObj);
                tempObj.put("data",null);
                jsonString = tempObj.toString();
                result = gson.fromJson(jsonString, type);
            }else if(code == 401){
                UserRepository.SessionHelper.logout();
                App.Companion.initCache();
                result = gson.fromJson(jsonString, type);
            }else{
                result = gson.fromJson(jsonString, type);
            }

        } catch (Exception e) {
            result = null;
        } finally {
            responseBody.close();
        }
        return result;
    }



}
