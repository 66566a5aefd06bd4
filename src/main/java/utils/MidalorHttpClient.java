/*
 * The app's AsyncHttpClient: user agent "Android", 40 s timeout, and the session's
 * "MidaLor: MidaLor <idtoken>" header added to each request when it is sent.
 */
package utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import models.timeline.SessionData;

import net.midalor.evaristo.MidalorApplication;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class MidalorHttpClient extends AsyncHttpClient {

    public MidalorHttpClient() {
        super();
        setUserAgent("Android");
        setTimeout(40000);
    }

    /**
     * The token is read here, per request, so a client kept across a token renewal sends the new one.
     */
    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                        String contentType, ResponseHandlerInterface responseHandler, Context context) {
        SessionData.Session_data session = MidalorApplication.getInstance().getSessionData();
        if (session != null)
            uriRequest.setHeader("MidaLor", "MidaLor " + session.getIdtoken());
        return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
    }
}
