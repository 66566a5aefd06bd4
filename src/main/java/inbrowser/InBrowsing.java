/*
 * Hosts an in-app browser: a toolbar search field with go and clear buttons sits above a container
 * that shows either a web view fragment or a favorites fragment, one at a time. Typed or chosen
 * text reaches goToUrl, which shows the web view and loads the text as an address or as a search
 * query. The go button follows PageState: any text edit sets GO, starting a load sets CANCEL and
 * setPageLoaded sets REFRESH, and each click moves it to the next state. The page address and
 * bookmark fields are static; they are read from the launch intent or saved state and written back
 * in onSaveInstanceState.
 */
package inbrowser;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.midalor.evaristo.R;

import org.apache.commons.validator.routines.UrlValidator;

@SuppressLint("NewApi")
public class InBrowsing extends AppCompatActivity implements FavoritesFragment.FavoritesListener, WebViewFragment.WebViewListener {

    /**
     * Static, so every instance of this activity in the process shares them; onCreate sets them
     * from the intent extras or the saved state.
     */
    public static String url, bookmarkUrl;
    public static boolean isBookmarked;
    public static int position;

    /**
     * Tells what the next go-button click does: GO loads the search text, CANCEL stops the load
     * and REFRESH reloads the page.
     */
    public enum PageState {
        GO,
        CANCEL,
        REFRESH
    }
    /**
     * This activity itself; it is cast to FragmentActivity to reach the support fragment manager.
     */
    private Context context;

    private FavoritesFragment favoritesFrag;
    private WebViewFragment webviewFrag;
    private ActionBar mActionBar;

    @SuppressWarnings("SameParameterValue")
    public static void openInMeshWeb(Context from, String url) {
        Intent i = new Intent(from, InBrowsing.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("url", url);
        from.startActivity(i);
    }

    private EditText searchBar;
    private ImageView goButton;
    private ImageView clearButton;

    private PageState ps;
    private boolean webMode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_inbrowsing);
        context = this;

        // Must run before addWebViewFrag, which writes to searchBar, clearButton and goButton, all
        // created here.
        setActionBar();

        // restore page state from the launching intent or the saved state
        if(savedInstanceState == null) {
            // Without extras, onCreate returns before adding any fragment.
            if(getIntent().getExtras() == null) return;
            url         = getIntent().getExtras().getString("url");
            bookmarkUrl = getIntent().getExtras().getString("bookmark");
            isBookmarked= getIntent().getExtras().getBoolean("isBookmarked");
            position    = getIntent().getExtras().getInt("position");
        }else {
            url         = savedInstanceState.getString("url");
            bookmarkUrl = savedInstanceState.getString("bookmark");
            isBookmarked= savedInstanceState.getBoolean("isBookmarked");
            position    = savedInstanceState.getInt("position");

        }

        // After a restore, this finds the retained fragment by its tag and shows it instead of
        // creating a new one.
        addWebViewFrag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("FRED","On RESUMEEE");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // save state when rotating screen or leaving app
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putString("bookmark", bookmarkUrl);
        outState.putBoolean("isBookmarked",isBookmarked);
        outState.putInt("position",position);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            // The home arrow enabled in setActionBar closes this activity.
            case android.R.id.home:
                this.finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    private void setActionBar() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent as the action bar's custom view; every toolbar control below is
        // looked up in this view, not in the activity layout.
        View customNav = inflater.inflate(R.layout.web_actionbar, null);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setCustomView(customNav);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is hidden so only the custom view shows.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        searchBar = (EditText) customNav.findViewById(R.id.search);
        searchBar.clearFocus();
        searchBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String url = searchBar.getText().toString();

                Intent i = new Intent("android.intent.action.VIEW");
                // Text without a scheme (as typed) is opened as a web address, as goToUrl loads it.
                i.setData(Uri.parse(Uri.parse(url).getScheme() == null ? "http://" + url : url));
                // Text read as another scheme (such as "receita: bacalhau") may have no app to open it.
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }
        });

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit resets the button to GO, even a setText from code; callers that set
                // text during a load restore CANCEL afterwards.
                ps = PageState.GO;
                goButton.setImageResource(R.drawable.browsing_go);
                if (favoritesFrag == null) {
                    Log.d("FRED", "fragmetnt null");
                } else {
                    if (favoritesFrag.getAdapter() != null) {
                        // Refilters the favorites on each keystroke; clear-button visibility is
                        // updated only when the favorites fragment exists.
                        favoritesFrag.getAdapter().filter(s.toString());
                    }
                    // setGoogleSearch touches the fragment's views, so it runs only once the
                    // fragment is added.
                    if(favoritesFrag.isAdded()) {
                        favoritesFrag.setGoogleSearch(s.toString());
                    }
                    if(s.toString().equals("")) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("FRED","BEFORETEXTCANGED");

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("FRED","afertTextCHanged");

            }
        });

        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action loads; returning false for other actions
                // leaves their default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    goToUrl(searchBar.getEditableText().toString());
                    return true;
                }
                return false;
            }
        });
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("FRED","SEARCH BAR CLICK");
            }
        });
        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // do nothing for now
            }
        });

        goButton = (ImageView)customNav.findViewById(R.id.btn_go);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycle: GO loads and moves to CANCEL, CANCEL stops and moves to REFRESH, REFRESH
                // reloads and moves back to CANCEL.
                switch(ps) {
                    case CANCEL:
                        webviewFrag.cancelLoading();
                        ps = PageState.REFRESH;
                        goButton.setImageResource(R.drawable.browsing_refresh);
                        break;
                    case REFRESH:
                        webviewFrag.reload();
                        ps = PageState.CANCEL;
                        goButton.setImageResource(R.drawable.browsing_cancel);
                        break;
                    case GO:
                        goToUrl(searchBar.getEditableText().toString());
                        ps = PageState.CANCEL;
                        goButton.setImageResource(R.drawable.browsing_cancel);
                        break;
                }
            }
        });


        clearButton = (ImageView)customNav.findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires the text watcher, which resets the button to GO and, when favorites exist,
                // refilters and hides this button.
                searchBar.setText("");
            }
        });
    }

    private void addWebViewFrag() {
        // The cast holds because AppCompatActivity extends FragmentActivity.
        FragmentManager fragMgr = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction xact = fragMgr.beginTransaction();

        // add fragment if it has not been yet added, otherwise just show
        Fragment preInitFragment = fragMgr.findFragmentByTag("webview");
        // First time only: the fragment is created for url and retained so it survives activity
        // recreation, and its tag lets later calls find it.
        if(preInitFragment == null) {
            webviewFrag = WebViewFragment.getInstance(url);
            webviewFrag.setRetainInstance(true);
            xact.add(R.id.container, webviewFrag, "webview");
            // Fires the text watcher, which sets GO; the CANCEL set further down replaces it.
            searchBar.setText(url);
        } else {
            xact.show(preInitFragment);
            // A recreated activity starts with this field null, so it is rebound to the retained
            // fragment.
            if(webviewFrag == null) {
                webviewFrag = (WebViewFragment) preInitFragment;
            }
        }

        // hide the other displayed fragment
        if(favoritesFrag != null) xact.hide(favoritesFrag);
        xact.commit();
        // Runs the commit at once, so the fragment is attached before goToUrl calls loadUrl
        // straight after this method.
        this.getSupportFragmentManager().executePendingTransactions();
        clearButton.setVisibility(View.GONE);
        webMode = true;
        // The page is loading now, so the button cancels; this also overrides the GO left by
        // setText above.
        ps = PageState.CANCEL;
        goButton.setImageResource(R.drawable.browsing_cancel);

    }

    private void addFavoriteFrag() {
        FragmentManager fragMgr = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction xact = fragMgr.beginTransaction();

        // Mirrors addWebViewFrag for the "favorite" tag, but without executePendingTransactions.
        Fragment preInitFragment = fragMgr.findFragmentByTag("favorite");
        if(preInitFragment == null) {
            favoritesFrag = new FavoritesFragment();
            favoritesFrag.setRetainInstance(true);
            xact.add(R.id.container, favoritesFrag, "favorite");
        } else {
            xact.show(preInitFragment);
            if(favoritesFrag == null) {
                favoritesFrag = (FavoritesFragment) preInitFragment;
            }
        }

        // hide the other displayed fragment
        if(webviewFrag != null) xact.hide(webviewFrag);
        try {
            // commit() throws IllegalStateException once the activity state is saved; the
            // exception is caught and the transaction is dropped.
            xact.commit();
        } catch(IllegalStateException e) {
        }

        clearButton.setVisibility(View.VISIBLE);
        webMode = false;
        ps = PageState.GO;
        goButton.setImageResource(R.drawable.browsing_go);

        // Overrides the VISIBLE set above: the clear button shows only when there is text to
        // clear.
        if(searchBar.getEditableText().toString().equals("")) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    public void goToUrl(String url) {
        // setText refilters and sets GO first; addWebViewFrag then shows the web view and sets
        // CANCEL.
        searchBar.setText(url);
        addWebViewFrag();

        UrlValidator defaultValidator = new UrlValidator();
        String finalUrl;
        if (!url.contains("http://") && !url.contains("https://")) {
            finalUrl = "http://" + url;
        } else {
            finalUrl = url;
        }
        if(defaultValidator.isValid(finalUrl)) {
            // The typed text is passed on, not finalUrl.
            webviewFrag.loadUrl(url);
        } else {
            webviewFrag.loadUrl("www.google.pt/search?q="+Uri.encode(url));
        }


        closeKeyboard();
    }

    public void googleSearch(String search) {
    }

    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Hides the soft keyboard for the window that holds the search field.
        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
    }

    public void setSearchText(String txt) {
        searchBar.setText(txt);
        // Called as a page starts loading, so the button cancels it (setText left it in GO).
        ps = PageState.CANCEL;
        goButton.setImageResource(R.drawable.browsing_cancel);
    }

    public void setPageLoaded() {
        // The next click of the go button reloads the page.
        ps = PageState.REFRESH;
        goButton.setImageResource(R.drawable.browsing_refresh);
    }
}
