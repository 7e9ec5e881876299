package com.brivazo.im.https;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plain HTTP POSTs of form parameters, with the given headers.
 */
public class MoGuHttpClient {

    public HttpResponse post(String url, Map<String, String> params, Map<String, String> headers) throws Exception {
        HttpPost post = new HttpPost(url);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                post.setHeader(h.getKey(), h.getValue());
            }
        }
        List<NameValuePair> form = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                form.add(new BasicNameValuePair(p.getKey(), p.getValue()));
            }
        }
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        return HttpClients.createDefault().execute(post);
    }
}
