package com.dravodex.bang.core;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * OkHttpHelper's callback. mType is the reply type that the subclass names as T (String, JSONObject
 * or a Gson bean); flag is the caller's request tag, handed back to onSuccess.
 */
public abstract class BaseCallBack<T> {

    public Type mType;

    public int flag;

    public BaseCallBack() {
        Type superclass = getClass().getGenericSuperclass();
        mType = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : Object.class;
    }

    public abstract void requestBefore(Request request);

    public abstract void onFailure(Call call, IOException e);

    public abstract void onResponse(Response response);

    public abstract void onSuccess(Response response, T t, int flag);

    public abstract void onError(Response response, int code, Exception e);
}
