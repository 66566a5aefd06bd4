/*
 * Builds the account settings screen from the application-wide session: it shows the user's name,
 * email, avatar and app version, and handles linking or unlinking Facebook, terms, open-source
 * licences, a feedback email and logout. Clicks arrive through the ButterKnife bindings set up in
 * onCreate. mSession caches MidalorApplication's session data. Every path that changes the
 * Facebook link first updates the application session, then re-reads mSession, redraws the
 * Facebook row with updateFacebookConnectUI and saves the session with Storage.storeSession. The
 * Facebook login result reaches the registered callback only because onActivityResult forwards it
 * to callbackManager.
 */
package settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import connects.FacebookConnect;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.MITLicense;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import models.timeline.SessionData;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import popups.TermsAndConditions;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import utils.AppUtils;
import utils.MidalorHttpClient;
import utils.MidalorSession;
import utils.Storage;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Created once in onCreate. LoginManager callbacks registered against it in onConnectClicked
     * fire only when onActivityResult passes activity results to it.
     */
    CallbackManager callbackManager;
    private Context context;
    /**
     * Cached reference to the application's session data. The connect and disconnect paths
     * reassign it so that updateFacebookConnectUI reads the new Facebook flag.
     */
    private SessionData.Session_data mSession;
    /**
     * Shared by the connect and disconnect flows. Each click creates a new one, and the callback
     * that ends the flow dismisses it. It is made non-cancelable, so the user cannot close it
     * while a request is still running.
     */
    ProgressDialog barProgressDialog;


    /**
     * View fields are filled by ButterKnife.inject in onCreate and are null until that call.
     */
    @InjectView(R.id.email)
    TextView email;

    @InjectView(R.id.name)
    TextView name;

    @InjectView(R.id.facebook_connect)
    ImageView img_connect_facebook;

    @InjectView(R.id.user_avatar)
    ImageView img_useravatar;

    @InjectView(R.id.face_desc)
    TextView txt_face_desc;

    @InjectView(R.id.version)
    TextView txt_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        context = this;
        // Created before any click handler can run, because onConnectClicked registers against it.
        callbackManager = CallbackManager.Factory.create();

        // Must come after setContentView, since the views are looked up in the inflated layout.
        // Every view access below depends on it.
        ButterKnife.inject(this);

        initActionBar();

        mSession = MidalorApplication.getInstance().getSessionData();


        // Both name parts come from the cached session and are joined with one space.
        name.setText(mSession.getFirst_name() + " " + mSession.getLast_name());
        email.setText(mSession.getEmail());
        updateFacebookConnectUI();

        // isNotEmpty is false for both null and empty strings, so Picasso is only asked to load a
        // real path. Otherwise the ImageView keeps what the layout gives it.
        if (StringUtils.isNotEmpty(mSession.getAvatar())) {
            Picasso.with(context).load(mSession.getAvatar()).into(img_useravatar);
        }
        // The newline puts the version string on its own line below the heading.
        txt_version.setText("Sobre o Evaristo\n" + AppUtils.getVersion(context) );
    }

    /**
     * Makes the layout's Toolbar the support action bar with an up arrow and a fixed title. The
     * null check guards the case where getSupportActionBar returns nothing.
     */
    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Configurações");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @OnClick(R.id.facebook_info)
    public void onConnectClicked() {

        // Acts as a toggle based on the session flag. If Facebook is linked, the spinner is shown
        // and disconnectFacebook asks for confirmation. If it is not linked, the login flow
        // starts.
        if (mSession.getSettings().hasFacebook()) {
            barProgressDialog = new ProgressDialog(SettingsActivity.this);

            barProgressDialog.setTitle("Facebook");
            barProgressDialog.setMessage("A desconectar...");
            barProgressDialog.setProgressStyle(barProgressDialog.STYLE_SPINNER);
            barProgressDialog.setCanceledOnTouchOutside(false);
            barProgressDialog.setCancelable(false);
            barProgressDialog.show();
            // The spinner is already visible behind the confirmation dialog. Each button branch in
            // disconnectFacebook dismisses it.
            disconnectFacebook();

        } else {
            // Callback registration
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Facebook login succeeded; its access token still has to be exchanged with
                    // the backend.
                    Log.d("Settings", "Facebook connected... authenticating on evaristo");

                    // FacebookConnect sends the Facebook token to the backend. The string passed
                    // to onSuccess is JSON for a complete new session.
                    FacebookConnect.connectFacebookToEvaristo(context, loginResult.getAccessToken().getToken(), new FacebookConnect.FacebookInInterface() {
                        @Override
                        public void onSuccess(String response) {
                            Log.d("Settings", response);
                            Gson gson = new Gson();

                            // Gson maps the whole response onto SessionData, which replaces the
                            // application session.
                            SessionData session = gson.fromJson(response, SessionData.class);

                            MidalorApplication.getInstance().setSession(session);


                            // As in onCreate, an empty avatar path is not given to Picasso.
                            if (StringUtils.isNotEmpty(session.getResponse().getSession_data().getAvatar()))
                                Picasso.with(context).load(session.getResponse().getSession_data().getAvatar()).into(img_useravatar);

                            // Re-reading the session here is what lets updateFacebookConnectUI see
                            // the updated Facebook flag. The session is then saved so the link
                            // survives a restart.
                            mSession = MidalorApplication.getInstance().getSessionData();
                            Storage.storeSession(context, MidalorApplication.getInstance().getSession());

                            updateFacebookConnectUI();
                            // Closes the "connecting" spinner that was shown after
                            // FacebookConnect.login.
                            barProgressDialog.dismiss();
                        }

                        @Override
                        public void onFailure() {
                            barProgressDialog.dismiss();
                            Toast.makeText(context, "Occorreu um erro ao autenticar", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onCancel() {
                    // A cancelled or failed Facebook login leaves the session untouched and only
                    // closes the spinner.
                    if (barProgressDialog != null) {
                        barProgressDialog.dismiss();
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (barProgressDialog != null) {
                        barProgressDialog.dismiss();
                    }
                }
            });
            // Login is started before the spinner is built. The result comes back later through
            // onActivityResult, by which time barProgressDialog has been assigned.
            FacebookConnect.login(context);
            barProgressDialog = new ProgressDialog(SettingsActivity.this);

            barProgressDialog.setTitle("Facebook");
            barProgressDialog.setMessage("A conectar...");
            barProgressDialog.setProgressStyle(barProgressDialog.STYLE_SPINNER);
            barProgressDialog.setCanceledOnTouchOutside(false);
            barProgressDialog.setCancelable(false);
            barProgressDialog.show();
        }
    }

    @OnClick(R.id.termsandconditionss)
    public void onTermsClicked() {
        TermsAndConditions.show(this);
    }

    @OnClick(R.id.opensource)
    public void onOpenSourceClicked() {
        Notices notices = new Notices();
        notices.addNotice(new Notice("Facebook", "https://github.com/facebook/facebook-android-sdk", "", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("Android-PullToRefresh", "https://github.com/chrisbanes/Android-PullToRefresh", "Copyright 2011, 2012 Chris Banes", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("PhotoView", "https://github.com/chrisbanes/PhotoView", "Copyright 2011, 2012 Chris Banes", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("GSON", "https://code.google.com/p/google-gson/", "", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("Butter Knife", "https://github.com/JakeWharton/butterknife", "Copyright 2013 Jake Wharton", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("android-async-http", "https://github.com/loopj/android-async-http", "", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("Calligraphy", "https://github.com/chrisjenx/Calligraphy", "Copyright 2013 Christopher Jenkins", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("ListViewAnimations", "https://github.com/nhaarman/ListViewAnimations", "Copyright 2014 Niek Haarman", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("JSOUP", "https://github.com/jhy/jsoup/", "", new MITLicense()));
        notices.addNotice(new Notice("OKHttp", "https://github.com/square/okhttp", "", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("Picasso", "https://github.com/square/picasso", "Copyright 2013 Square, Inc.", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("Twitter4J", "http://twitter4j.org/", "Copyright 2007 Yusuke Yamamoto", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("ShowTipsView", "https://code.example/dev/ShowTipsView", "Copyright (c) 2014 App Developer", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("metrics-android", "https://github.com/EverythingMe/metrics-android", "Copyright (c) 2014 EverythingMe.", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("IcePick", "https://github.com/frankiesardo/icepick", "Copyright 2013 Frankie Sardo.", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("EasyPortal", "https://code.example/dev/EasyPortal", "Copyright (c) 2015 App Developer", new ApacheSoftwareLicense20()));


        // setIncludeOwnLicense(true) adds an entry for the licences dialog library itself after
        // the listed notices.
        new LicensesDialog.Builder(context)
                .setNotices(notices)
                .setCloseText("Fechar")
                .setTitle("Licenças")
                .setIncludeOwnLicense(true)
                .build()
                .show();
    }

    @OnClick(R.id.help)
    public void onHelpClicked() {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The subject carries
        // the app version.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
        i.putExtra(Intent.EXTRA_SUBJECT, "[Android Feedback " + AppUtils.getVersion(context) + "]");
        try {
            // When no app can handle the intent, startActivity throws ActivityNotFoundException,
            // and a toast is shown instead.
            context.startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }


    @OnClick(R.id.logout)
    public void onLogoutClicked() {

        // Only the positive button ends the session, through MidalorSession.logout. The negative
        // button does nothing beyond closing the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        MidalorSession.logout(context);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Tem a certeza que deseja sair?").setPositiveButton("Sim", dialogClickListener)
                .setNegativeButton("Não", dialogClickListener)
                .setTitle("Sair")
                .show();
    }

    /**
     * Picks the icon and caption from mSession's Facebook flag. It is only correct if mSession was
     * re-read after the last change to the application session.
     */
    public void updateFacebookConnectUI() {
        if (mSession.getSettings().hasFacebook()) {
            img_connect_facebook.setImageResource(R.drawable.settings_account_done);
            txt_face_desc.setText("Conectado com sucesso");
        } else {
            img_connect_facebook.setImageResource(R.drawable.settings_add_account);
            txt_face_desc.setText("Conecte-se ao seu Facebook");
        }
    }

    /**
     * Asks for confirmation while the spinner from onConnectClicked is showing.
     * setCancelable(false) forces an answer through one of the buttons, so one of the branches
     * below always runs and dismisses the spinner.
     */
    private void disconnectFacebook() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
//Yes button clicked
                        MidalorHttpClient client = new MidalorHttpClient();
                        // The disconnect request is a GET to the end_point string resource
                        // followed by the fixed path.
                        client.get(context.getString(R.string.end_point) + "/facebook/disconnect", new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // After the server confirms, the flag is cleared in the
                                // application session, the cached reference and UI are refreshed,
                                // the spinner is closed, and the session is saved to storage.
                                img_connect_facebook.setImageResource(R.drawable.settings_add_account);
                                MidalorApplication.getInstance().getSessionData().getSettings().setHasFacebook(false);
                                mSession = MidalorApplication.getInstance().getSessionData();
                                updateFacebookConnectUI();
                                barProgressDialog.dismiss();
                                MidalorApplication.getInstance().getSessionData().getSettings().setHasFacebook(false);
                                Storage.storeSession(context, MidalorApplication.getInstance().getSession());
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // On failure the session is unchanged, so the row still shows
                                // Facebook as connected.
                                Toast.makeText(context, "Ocorreu um erro", Toast.LENGTH_LONG).show();
                                barProgressDialog.dismiss();
                            }
                        });
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Choosing "Não" keeps the link and only removes the spinner.
                        barProgressDialog.dismiss();
                        break;
                }
            }
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage("Tem a certeza que deseja desconectar o Facebook?").setPositiveButton("Sim", dialogClickListener)
                .setNegativeButton("Não", dialogClickListener)
                .setTitle("Facebook")
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
