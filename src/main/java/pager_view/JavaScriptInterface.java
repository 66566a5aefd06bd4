/*
 * Bridge object exposed to a page's JavaScript, bound to an activity and to the ticket whose
 * trigger components the page shows. Each entry point takes a trigger id and looks that trigger up
 * on the ticket. voucherRequest posts a name and email to the trigger form's action URL and
 * reports the outcome with dialogs or toasts. justPing fires a GET to the trigger's analytics URL
 * and only logs the result, and go2landingSpot opens the trigger's action URL in the in-app
 * browser.
 */
package pager_view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import brands.ComponentObject;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import inbrowser.InBrowsing;

import models.timelinenew.Ticket;

import net.midalor.evaristo.MidalorApplication;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import utils.Logger;
import utils.MidalorHttpClient;

import webServices.Endpoints;

public class JavaScriptInterface {

    /**
     * Provides the UI thread, the context for dialogs and toasts, and the HTTP request context.
     */
    private Activity activity;
    /**
     * Source of the triggers looked up by id, and of the post id and source sent with service
     * requests.
     */
    private Ticket ticket;

    public JavaScriptInterface(Activity activity, Ticket ticket) {
        this.activity = activity;
        this.ticket = ticket;
    }

    /**
     * The page's script calls in on the WebView's JavaBridge thread; dialogs, toasts and the async
     * client need the UI thread, so the work is posted there.
     */
    @JavascriptInterface
    public void voucherRequest(final String idTrigger, final String email, final String name) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendVoucherRequest(idTrigger, email, name);
            }
        });
    }

    /**
     * Both fields must be non-empty (null counts as empty), or only a toast is shown; the email
     * format is not checked.
     */
    private void sendVoucherRequest(String idTrigger, String email, String name) {
        MidalorHttpClient client = new MidalorHttpClient();
        if (!StringUtils.isEmpty(email) && !StringUtils.isEmpty(name)) {
            RequestParams params = new RequestParams();
            params.put("name", name);
            params.put("email", email);
            Logger.printDebug(email + " - " + name);

            // The spinner cannot be dismissed by back or an outside tap; only the success or
            // failure callback closes it.
            final ProgressDialog barProgressDialog = new ProgressDialog(activity);
            barProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            barProgressDialog.setMessage("Espere um momento...");
            barProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            barProgressDialog.setCanceledOnTouchOutside(false);
            barProgressDialog.setCancelable(false);
            barProgressDialog.show();
            // The trigger must exist and hold an element named "form", since the chain
            // dereferences each step.
            ComponentObject.ComponentAction action = ticket.getTriggerById(idTrigger).getElementByName("form").getAction();
            String url = Endpoints.ENDPOINT + action.getUrl();
            // The extra parameters are joined with "&", which presumes the action URL already
            // carries a "?" query.
            if (action.getType().equals("service"))
                url += "&idPost=" + ticket.getId() + "&source=" + ticket.getSource();
            // The handler is created on the UI thread, so its callbacks also run there, as the
            // dialogs and toast need.
            client.post(activity, url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    barProgressDialog.dismiss();
                    Logger.printDebug("MUito bom: ");
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Parabéns! O seu cupão foi enviado para o seu email.\nFaça bom proveito!").setTitle("Cupão");
                    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    barProgressDialog.dismiss();
                    // 403 means a voucher was already issued for this user; any other failure,
                    // including no response, gets the generic toast.
                    if(statusCode == 403) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Já foi emitido um cupão para este utilizador!").setTitle("Cupão");
                        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    else
                        Toast.makeText(activity.getBaseContext(), "Ocorreu um problema, tente mais tarde!", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(activity.getBaseContext(), "Nome ou email invalido", Toast.LENGTH_LONG).show();
        }


    }

    @JavascriptInterface
    public void justPing(final String idTrigger) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ping(idTrigger);
            }
        });
    }

    /**
     * Fire-and-forget GET to ENDPOINT plus the trigger's analytics URL; the outcome is only
     * logged, with no UI.
     */
    private void ping(String idTrigger) {
        Logger.printDebug(idTrigger);
        MidalorHttpClient client = new MidalorHttpClient();
        String url = Endpoints.ENDPOINT + ticket.getTriggerById(idTrigger).getAnalytics().getUrl();
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Logger.printDebug("ITs SAUL GOOD MAN: ");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Logger.printDebug("ITs NOT SAUL GOOD MAN: ");

            }
        });
    }

    @JavascriptInterface
    public void go2landingSpot(String idTrigger) {
        String url = ticket.getTriggerById(idTrigger).getAction().getUrl();
        String username = MidalorApplication.getInstance().getSessionData().getEmail();
        String name = MidalorApplication.getInstance().getSessionData().getFirst_name();

        InBrowsing.openInMeshWeb(activity, url);
    }
}
