/*
 * Shows a timeline of tickets one per page in a swipeable pager, with pull-to-refresh at both ends
 * and an action bar menu for the ticket on screen. onCreate takes the ticket list and refresh
 * source from the activity that started it for a result. When tags are deselected it also builds a
 * second list without them, and it hands both lists to the pager adapter. Pulling down or up calls
 * doRequest, which registers the broadcast receiver for that request type; the receiver rebuilds
 * the filtered list, notifies the adapter and unregisters itself. The page listener keeps
 * currentTicket and the menu in step with the selected page and reports the position back as the
 * activity result.
 */
package pager_view;

import ralleria.ActionsClickHandler;
import ralleria.CommonAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import fragments.BaseNetworkFragment;
import fragments.ReadListFragment;
import fragments.UnSelectedTags;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import models.organization.MyOrganizationObject;
import models.organization.TagType;
import models.timelinenew.Tag;
import models.timelinenew.Ticket;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;

import org.apache.commons.lang3.StringUtils;

import services.RequestHandlerService;

import tutorial.AdvancedTutorialActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import utils.Logger;

import webServices.Endpoints;

public class PagerActivity extends AppCompatActivity implements CommunicationInterface {
    /**
     * The timeline that a pull refresh reloads; it is chosen once in onCreate and read by both
     * refresh callbacks.
     */
    private enum Source {
        RSS, ENTITY, TWITTER, FACEBOOK, LINKEDIN, BOOKMARKS, READLIST
    }

    /**
     * True when the pager shows filteredObjects instead of objects; it decides which list a page
     * position indexes.
     */
    private Boolean isFiltered;

    /**
     * The "tag" extra from the starting intent, handed back unchanged in the result on each page
     * change.
     */
    private String tagFilter;

    /**
     * Stays null when none of the caller branches in onCreate sets it.
     */
    private Source refreshSource;

    /**
     * Simple class name of the fragment held in BaseNetworkFragment.contextBaseNetworkFragament,
     * used as the key for the cached timeline; it is null if reading it throws.
     */
    private String commingClassName;

    /**
     * Tag types the user deselected; null when the caller passes none, which means no filtering.
     */
    private UnSelectedTags unSelectedTags;

    /**
     * Ticket whose actions the menu offers; set in onCreate and on each selection of a page that
     * is neither a gap nor expired.
     */
    private Ticket currentTicket;

    /**
     * Result sent back with setResult; it is created at the end of onCreate, after the page
     * listener that fills it is installed.
     */
    Intent returnIntent;

    private String UID;

    /**
     * Full ticket list for the source; the adapter and the refresh receiver share this reference.
     */
    private List<Ticket> objects;

    /**
     * objects minus the excluded tags; the receiver refills it in place so the adapter keeps
     * holding the same list object.
     */
    private List<Ticket> filteredObjects;

    private Context context;

    private PullToRefreshViewPager mPullToRefreshViewPager;

    private ViewPager pager;

    /**
     * Position of the last ordinary page handled, used to tell the swipe direction when a gap page
     * is skipped.
     */
    private int previousPage = 0;

    Menu optionsMenu;
    /**
     * Item ids for the menu built in updateMenu; onOptionsItemSelected dispatches on the same
     * values, so they must stay distinct from each other and from android.R.id.home.
     */
    private final int MENU_BOOKMARK_ID = 1122;
    private final int MENU_READ_ID = 1123;
    private final int MENU_SHARE_ID = 1124;
    private final int MENU_GO2LINK_ID = 1125;
    private final int MENU_GO2SOURCE_ID = 1126;

    public PagerAdapter mPagerAdapter;

    /**
     * Last reset flag passed to doRequest: true for a pull-down reload, false for a pull-up page
     * of older tickets.
     */
    boolean news = false;

    /**
     * Size of filteredObjects after the latest filter pass.
     */
    int filteredCount = 0;

    /**
     * Called by a page fragment when it becomes visible; rebuilds the menu for that ticket without
     * changing currentTicket.
     */
    @Override
    public void onFragmentVisible(Ticket obj) {
        Log.d("FRED", "PATCHON");
        updateMenu(obj);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.expand_activity);

        Logger.print("PagerActivity: onCreate()", "FRED");

        initActionBar();

        context = this;

        // The pull-to-refresh wrapper; the ViewPager itself is taken from it further down.
        mPullToRefreshViewPager = (PullToRefreshViewPager) findViewById(R.id.viewpager2);

        objects = new ArrayList<>();

        filteredObjects = new ArrayList<>();

        // Only a fresh start builds the pager; a recreated instance finishes at once in the else
        // branch.
        if (savedInstanceState == null) {
            UID = ((MidalorApplication)context.getApplicationContext()).getSessionData().getIdtoken();

            // Check isFiltered and unSelectedTags
            isFiltered = getIntent().getBooleanExtra("isFiltered", false);
            tagFilter = getIntent().getStringExtra("tag");
            unSelectedTags = (UnSelectedTags) getIntent().getSerializableExtra("unSelectedTags");

            currentTicket = (Ticket) getIntent().getSerializableExtra("currentTicket");

            try {
                // Any exception here, such as no fragment being stored, is swallowed and leaves
                // commingClassName null.
                commingClassName = BaseNetworkFragment.contextBaseNetworkFragament.getClass().getSimpleName();
            } catch (Exception e) {}

            // The isFiltered extra is overridden: it ends up true only when unSelectedTags exists
            // and reports a nonzero filterCount.
            if (unSelectedTags != null) {
                if (unSelectedTags.filterCount() != 0) { // Tenho filtros
                    isFiltered = true;
                } else // Não tenho filtros
                    isFiltered = false;
            } else {
                isFiltered = false;
            }

            Log.d("FRED", "balololo: " + getCallingActivity().getShortClassName());

            // getCallingActivity is non-null only when this activity was started for a result, so
            // callers must use startActivityForResult. The caller is matched by its full or its
            // short name. A caller that matches none of the three branches leaves objects empty
            // and refreshSource null.
            if (getCallingActivity().getShortClassName().equals("net.midalor.evaristo.TabsFragmentActivity") || getCallingActivity().getShortClassName().equals(".TabsFragmentActivity")) {
                String TAG = commingClassName;
                Log.d("FRED", "DEBUG TAG: " + TAG);
                // The cached timeline stored under the fragment's class name, for example
                // "TwitterFragment".
                objects = RequestHandlerService.getInstance().getNetworByTag(TAG).getNetw();
                // An empty cached timeline falls back to a one-item list holding the tapped
                // adapter item, which the pager then opens at index 0.
                if (objects.size() == 0) {
                    objects.add(BaseNetworkFragment.contextBaseNetworkFragament.getMidalorAdapter().getItem(getIntent().getIntExtra("item", 0)));
                    getIntent().putExtra("item", 0);
                }
                // The fragment class name picks the refresh source. A name not listed here leaves
                // refreshSource unset.
                if (TAG.equals("BookMarksFragment")) {
                    refreshSource = Source.BOOKMARKS;
                } else if (TAG.equals("TwitterFragment")) {
                    refreshSource = Source.TWITTER;
                } else if (TAG.equals("FacebookFragment")) {
                    refreshSource = Source.FACEBOOK;
                } else if (TAG.equals("LinkedInFragment")) {
                    refreshSource = Source.LINKEDIN;
                } else if (TAG.equals("FeedlyFragment")) {
                    refreshSource = Source.RSS;
                } else if (TAG.equals("EntityFragment")) {
                    refreshSource = Source.ENTITY;
                } else if (TAG.equals("ReadListFragment")) {
                    refreshSource = Source.READLIST;
                }

            }
            else if (getCallingActivity().getShortClassName().equals("net.midalor.EntityActivity") || getCallingActivity().getShortClassName().equals(".EntityActivity")) {
                Log.d("FRED", "entity");
                // The entity timeline comes from the single entity cache in RequestHandlerService.
                objects = RequestHandlerService.getInstance().getEntityObject().getNetw();
                refreshSource = Source.ENTITY;
            }
            else if (getCallingActivity().getShortClassName().equals("tutorial.AdvancedTutorialActivity")) {
                objects = AdvancedTutorialActivity.tutorials_timeline.getResponse();
                refreshSource = Source.RSS;
                // Pulling is turned off in both directions here, so neither refresh callback runs
                // for the tutorial timeline.
                mPullToRefreshViewPager.setMode(PullToRefreshBase.Mode.DISABLED);
            }

            // Handle Filter
            if (unSelectedTags != null) {
                if (unSelectedTags.filterCount() != 0) { // Aplica filtro
                    Log.d("FRED", "FILTER PLEASE");
                    // filteredObjects is a new list; objects itself is not changed by excludeTags.
                    // filteredCount records how many tickets survived the filter.
                    filteredObjects = excludeTags(unSelectedTags, objects);
                    filteredCount = filteredObjects.size();
                    isFiltered = true;
                } else { // Não aplica filtro
                    Log.d("FRED", "NOT FILTER");
                    isFiltered = false;
                }
            }

            // The adapter receives both lists and the flag; the receiver later changes
            // filteredObjects in place rather than replacing it, so this reference stays in use.
            mPagerAdapter = PagerAdapter.getInstance(getSupportFragmentManager(), isFiltered, objects, filteredObjects);

            mPullToRefreshViewPager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ViewPager>() {


                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ViewPager> refreshView) {
                    // Pull-down reloads the newest page with reset true. For ENTITY the URL adds
                    // the first ticket's source and the entityUid extra, so objects must not be
                    // empty at that point.
                    String url;

                    switch (refreshSource) {
                        case ENTITY:
                            url = Endpoints.MASTER_TIMELINE + "?source=" + objects.get(0).getSource() + "&entity=" + getIntent().getStringExtra("entityUid");
                            doRequest(url, true, RequestHandlerService.RequestType.ENTITY);
                            break;
                        case TWITTER:
                            doRequest(Endpoints.TWITTER_TIMELINE, true, RequestHandlerService.RequestType.TWITTER);
                            break;
                        case FACEBOOK:
                            doRequest(Endpoints.FACEBOOK_TIMELINE, true, RequestHandlerService.RequestType.FACEBOOK);
                            break;
                        case LINKEDIN:
                            doRequest(Endpoints.LINKEDIN_TIMELINE, true, RequestHandlerService.RequestType.LINKEDIN);
                            break;
                        case RSS:
                            url = Endpoints.FEEDLY_TIMELINE;
                            doRequest(url, true, RequestHandlerService.RequestType.RSS);
                            break;
                        case BOOKMARKS:
                            doRequest(Endpoints.BOOKMARKS_TIMELINE, true, RequestHandlerService.RequestType.BOOKMARK);
                            break;
                        case READLIST:
                            doRequest(ReadListFragment.item.generateFormulaURL(), true, RequestHandlerService.RequestType.READLIST);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ViewPager> refreshView) {
                    // Pull-up fetches older tickets with reset false by appending "&until=" and
                    // the cursor held by the service's cached object for that source. The suffix
                    // starts with "&", so it extends whatever query the endpoint constant already
                    // holds.
                    String url;
                    switch (refreshSource) {
                        case ENTITY:
                            url = Endpoints.MASTER_TIMELINE + "?source=" + objects.get(0).getSource() + "&entity=" + getIntent().getStringExtra("entityUid") + "&until=" + RequestHandlerService.getInstance().getEntityObject().getUntil();
                            doRequest(url, false, RequestHandlerService.RequestType.ENTITY);
                            break;
                        case TWITTER:
                            doRequest(Endpoints.TWITTER_TIMELINE + "&until=" + RequestHandlerService.getInstance().getTwitterObject().getUntil(), false, RequestHandlerService.RequestType.TWITTER);
                            break;
                        case FACEBOOK:
                            doRequest(Endpoints.FACEBOOK_TIMELINE + "&until=" + RequestHandlerService.getInstance().getFacebookObject().getUntil(), false, RequestHandlerService.RequestType.FACEBOOK);
                            break;
                        case LINKEDIN:
                            doRequest(Endpoints.LINKEDIN_TIMELINE + "&until=" + RequestHandlerService.getInstance().getLinkedInObject().getUntil(), false, RequestHandlerService.RequestType.LINKEDIN);
                            break;
                        case RSS:
                            url = Endpoints.FEEDLY_TIMELINE + "&until=" + RequestHandlerService.getInstance().getRssObject().getUntil();
                            doRequest(url, false, RequestHandlerService.RequestType.RSS);
                            break;
                        case BOOKMARKS:
                            doRequest(Endpoints.BOOKMARKS_TIMELINE + "&until=" + RequestHandlerService.getInstance().getBookMarkObject().getUntil(), false, RequestHandlerService.RequestType.BOOKMARK);
                            break;
                        case READLIST:
                            doRequest(ReadListFragment.item.generateFormulaURL() + "&until=" + RequestHandlerService.getInstance().getReadListObject().getUntil(), false, RequestHandlerService.RequestType.READLIST);
                            break;
                        default:
                            break;
                    }
                }

            });


            pager = mPullToRefreshViewPager.getRefreshableView();
            pager.setAdapter(mPagerAdapter);
            // Keeps two pages on each side of the current one alive.
            pager.setOffscreenPageLimit(2);
            // The "item" extra indexes the list that is shown, which is filteredObjects when
            // filtering is on; previousPage starts at the same index.
            pager.setCurrentItem(getIntent().getIntExtra("item", 0));
            previousPage = getIntent().getIntExtra("item", 0);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    Log.d("FRED", "EXPAND POS : " + position);

                    // Each selection writes position and tag into the result with code 10, so the
                    // caller learns the last page viewed when this activity closes.
                    returnIntent.putExtra("position", position);

                    returnIntent.putExtra("tag", tagFilter);
                    setResult(10, returnIntent);

                    Log.d("FRED", "page: " + position);

                    // Gap entries are skipped in the swipe direction. Example: previousPage is 3
                    // and page 4 is a gap, so 4 > 3 and page 5 is requested; that selects page 5
                    // and re-enters this listener, and previousPage is updated by that later call.
                    if (isFiltered) {
                        if (filteredObjects.get(position).getContentType().equals("gap")) {
                            if (position > previousPage)
                                pager.setCurrentItem(pager.getCurrentItem() + 1);
                            else
                                pager.setCurrentItem(pager.getCurrentItem() - 1);

                            return;
                        }
                        else if (filteredObjects.get(position).getContentType().equals("expired")) {
                            return;
                        }
                        else {
                            filteredObjects.get(position).getEntities().getFromUnique().getAvatars().getLarge();
                            filteredObjects.get(position).getEntities().getFromUnique().getName().getFull();
                            filteredObjects.get(position).getCreated().getUnix();
                            currentTicket = filteredObjects.get(position);
                            updateMenu(currentTicket);
                        }
                    } else {
                        if (objects.get(position).getContentType().equals("gap")) {
                            if (position > previousPage)
                                pager.setCurrentItem(pager.getCurrentItem() + 1);
                            else
                                pager.setCurrentItem(pager.getCurrentItem() - 1);
                            return;
                        }
                        else if (objects.get(position).getContentType().equals("expired")) {
                            return;
                        }
                        else {
                            objects.get(position).getEntities().getFromUnique().getAvatars().getLarge();
                            objects.get(position).getEntities().getFromUnique().getName().getFull();
                            objects.get(position).getCreated().getUnix();
                            currentTicket = objects.get(position);
                            updateMenu(currentTicket);
                        }
                    }

                    // Reached only for ordinary tickets, because gap and expired entries return
                    // early.
                    previousPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The starting ticket comes from the list the pager shows; with filtering on, the
            // index must be valid for filteredObjects, or get throws IndexOutOfBoundsException.
            if (isFiltered) {
                filteredObjects.get(getIntent().getIntExtra("item", 0)).getEntities().getFromUnique().getAvatars().getLarge();
                filteredObjects.get(getIntent().getIntExtra("item", 0)).getEntities().getFromUnique().getName().getFull();
                filteredObjects.get(getIntent().getIntExtra("item", 0)).getCreated().getUnix();
                currentTicket = filteredObjects.get(getIntent().getIntExtra("item", 0));
            } else {
                objects.get(getIntent().getIntExtra("item", 0)).getEntities().getFromUnique().getAvatars().getLarge();
                objects.get(getIntent().getIntExtra("item", 0)).getEntities().getFromUnique().getName().getFull();
                objects.get(getIntent().getIntExtra("item", 0)).getCreated().getUnix();
                currentTicket = objects.get(getIntent().getIntExtra("item", 0));
            }

            returnIntent = new Intent();


        } else {
            // Nothing is rebuilt from the bundle; the activity finishes and runs onDestroy here,
            // which unregisters the receiver.
            finish();
            onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.print("PagerActivity: onResume()", "FRED");

        // Makes onCreateOptionsMenu run again, so the menu reflects the ticket's tags after
        // returning from another screen.
        invalidateOptionsMenu();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These values are saved, but onCreate finishes on a non-null bundle without reading them
        // back.
        outState.putSerializable("uid", UID);
        outState.putSerializable("isFiltered", isFiltered);
        outState.putSerializable("tagFilter", tagFilter);
        outState.putSerializable("unSelectedTags", unSelectedTags);
        outState.putString("commingClassName", commingClassName);
        outState.putSerializable("currentTicket", currentTicket);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the first menu it is given; updateMenu always works on that one.
        if (optionsMenu == null)
            optionsMenu = menu;

        updateMenu(currentTicket);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Rebuilds the menu from scratch for the given ticket. It does nothing before the menu exists
     * or for a null ticket, and a ticket whose builder turns actions off gets an empty menu.
     * Bookmark, read and share always show as icons. The link and source entries go to the
     * overflow and are checked against the field this.currentTicket, not the parameter.
     */
    public void updateMenu(Ticket currentTicket) {
        if (optionsMenu != null && currentTicket != null) {
            optionsMenu.clear();

            if (!currentTicket.getBuilder().getExpand().isActions())
                return;

            // Titles and icons follow state: a bookmarked ticket offers removal with the "on"
            // icon, and a read ticket offers marking as unread.
            boolean isBookmarked = currentTicket.getTags().isBookmarked();
            boolean isRead = currentTicket.getTags().isRead();
            optionsMenu.add(0, MENU_BOOKMARK_ID, 0, isBookmarked ? "Remover artigo guardado" : "Salvar artigo").setIcon(currentTicket.getTags().isBookmarked() ? R.drawable.expand_bookmark_on : R.drawable.expand_bookmark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            optionsMenu.add(0, MENU_READ_ID, 0, isRead ? "Marcar como não lido" : "Marcar como lido").setIcon(isRead ? R.drawable.expand_read_on : R.drawable.expand_read).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            optionsMenu.add(0, MENU_SHARE_ID, 0, "Partilhar").setIcon(R.drawable.expand_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // StringUtils.isNotEmpty treats null as empty, so a ticket with no URL gets no "Ir
            // para site" entry even when its type is "link".
            if (StringUtils.isNotEmpty(this.currentTicket.getUrl()) && this.currentTicket.getContentType().equals("link"))
                optionsMenu.add(0, MENU_GO2LINK_ID, 0, "Ir para site").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            if (StringUtils.isNotEmpty(this.currentTicket.getOriginUrl()))
                optionsMenu.add(0, MENU_GO2SOURCE_ID, 0, "Ir para " + currentTicket.getSource()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            onPrepareOptionsMenu(optionsMenu);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case MENU_BOOKMARK_ID:
                // After the bookmark or read action, the menu is rebuilt from currentTicket's tags
                // as they stand once onClick returns.
                new ActionsClickHandler(context, ActionsClickHandler.actionType.FAVORITE, currentTicket, null, 0).onClick(findViewById(MENU_BOOKMARK_ID));
                updateMenu(currentTicket);
                return true;
            case MENU_READ_ID:
                new ActionsClickHandler(context, ActionsClickHandler.actionType.READ, currentTicket, null, 0).onClick(findViewById(MENU_READ_ID));
                updateMenu(currentTicket);
                return true;
            case MENU_SHARE_ID:
                CommonAdapter.share(currentTicket, context);
                return true;
            case MENU_GO2LINK_ID:
                new ActionsClickHandler(context, ActionsClickHandler.actionType.GO2LINK, currentTicket, null, 0).onClick(findViewById(MENU_GO2LINK_ID));
                return true;
            case MENU_GO2SOURCE_ID:
                new ActionsClickHandler(context, ActionsClickHandler.actionType.GO2FACEBOOK, currentTicket, null, 0).onClick(findViewById(MENU_GO2SOURCE_ID));
                return true;
            case android.R.id.home:
                // The up arrow enabled in initActionBar arrives here and simply closes the
                // activity.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Keeps only tickets with a format tag whose name equals tag, and drops tickets with null
     * tags. With tag "video", a ticket whose format tags are "video" and "link" is kept and one
     * with only "link" is dropped.
     */
    private ArrayList<Ticket> filter(String tag, List<Ticket> o) {
        ArrayList<Ticket> filteredObject = new ArrayList<>();
        boolean contain;

            for (Ticket ticket : o) {
                contain = false;
                if (ticket.getTags() != null) {
                    List<Tag> listT = ticket.getTags().getFormat();
                    for (Tag t : listT) {
                        if (t.getName().equals(tag)) {
                            contain = true;
                            break;
                        }
                    }
                    if (contain) {
                        filteredObject.add(ticket);
                    }
                }
            }

        return filteredObject;
    }

    /**
     * Keeps tickets that carry none of the given names among their format tags; tickets with null
     * tags are kept. With tags ["video", "audio"], a ticket tagged "audio" is dropped and one
     * tagged "link" is kept; an empty tags list keeps every ticket.
     */
    private ArrayList<Ticket> filterNew(List<String> tags, List<Ticket> o) {
        ArrayList<Ticket> filteredObject = new ArrayList<>();
        boolean contain;

        for (Ticket ticket : o) {
            contain = false;
            for (String tag: tags){
                if (ticket.getTags() != null) {
                    List<Tag> listT = ticket.getTags().getFormat();
                    for (Tag t : listT) {
                        if (t.getName().equals(tag)) { // Se a Tag já existir, quer dizer que é já uma tag existente - logo não a deixa passar
                            contain = true;
                            break;
                        }
                    }
                }
            }
            if (!contain) {
                filteredObject.add(ticket);
            }
        }

        return filteredObject;
    }

    /**
     * Returns a new list without the tickets whose group tag list matches tagType. A GROUP type
     * matches any of its member names; any other type matches only its own name. Tickets with null
     * tags, or with no list for the group, carry no such tag and are kept, as the list keeps them.
     * For example, with group "entity" and a ticket lacking entities, the ticket is kept.
     */
    public ArrayList<Ticket> excludeTag(String group, TagType tagType, List<Ticket> o) {
        Log.d("FRED", "EXCLUDE TAG: " + tagType.getName());
        List<Tag> listT;
        ArrayList<Ticket> filteredO = new ArrayList<>();
        boolean contain;

        for (Ticket r : o) {
            // Null entries in o are left out of the result.
            if (r != null) {
                listT = null;

                // At most one group string matches. An unknown group leaves listT null, so every
                // non-null ticket is kept.
                if (group.equals("format") && r.getTags() != null)
                    listT = r.getTags().getFormat();

                if (group.equals("state") && r.getTags() != null)
                    listT = r.getTags().getState();

                if (group.equals("entity") && r.getEntities() != null)
                    listT = r.getEntities().getFromUnique().getTags().getEntity();

                if (group.equals("user") && r.getEntities() != null)
                    listT = r.getEntities().getFromUnique().getTags().getUser();

                contain = false;

                if (listT != null) {
                    for (Tag t : listT) {
                        // For a GROUP type with group tags {"news", "blog"}, a ticket carrying
                        // "blog" in the chosen list is excluded.
                        if (tagType.getType() == MyOrganizationObject.Type.GROUP) {
                            if (tagType.getGroupTags().contains(t.getName())) {
                                contain = true;
                                break;
                            }
                        } else {
                            if (t.getName().equals(tagType.getName())) { // Se a Tag já existir, quer dizer que é já uma tag existente - logo não a deixa passar
                                contain = true;
                                break;
                            }
                        }
                    }
                }
                if (!contain)
                    filteredO.add(r);
            }
        }
        return filteredO;
    }

    /**
     * Applies excludeTag once per unselected tag type: format first, then entity, then state. The
     * user group is not applied here. Each pass builds a new list from the last, so o is never
     * altered, but o must be an ArrayList for the cast. With no unselected types at all, o itself
     * is returned rather than a copy. Example: two format types and one state type give three
     * passes, each narrowing the previous result.
     */
    public ArrayList<Ticket> excludeTags(UnSelectedTags tags, List<Ticket> o) {
        ArrayList<Ticket> filteredObject = (ArrayList<Ticket>) o;

        for (TagType t : tags.getUnselectedTagsFormat())
            filteredObject = excludeTag("format", t, filteredObject);

        for (TagType t : tags.getUnselectedTagsEntity())
            filteredObject = excludeTag("entity", t, filteredObject);

        for (TagType t : tags.getUnselectedTagsState())
            filteredObject = excludeTag("state", t, filteredObject);

        return filteredObject;
    }

    /**
     * The receiver is registered on the action named after the request type before the request
     * starts, so a reply sent during the call is still heard. The service also receives the
     * unselected tags.
     */
    protected void doRequest(String url, boolean reset, RequestHandlerService.RequestType source) {

        news = reset;

        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter(source.name()));

        try {
            RequestHandlerService.getInstance().requestTimeline(context, source, reset, url, unSelectedTags);
        } catch (final SocketTimeoutException Ex) {
            Ex.printStackTrace();

                Intent intent = new Intent(source.name());
                intent.putExtra("valid", false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        }

    }

    /**
     * Handles one reply per doRequest and then unregisters. The broadcast's "reset" extra decides
     * whether to advance a page.
     */
    protected BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            boolean reset = intent.getBooleanExtra("reset", false);
            // Ends the pull animation whatever the reply holds.
            mPullToRefreshViewPager.onRefreshComplete();


            // A caller may pass no unSelectedTags. The filtered list is rebuilt from objects in
            // place, as the adapter holds that list, before the adapter is notified.
            if (unSelectedTags != null && unSelectedTags.filterCount() != 0) {
                List<Ticket> filtered = new ArrayList<>(excludeTags(unSelectedTags, objects));
                filteredObjects.clear();
                filteredObjects.addAll(filtered);
                filteredCount = filteredObjects.size();
            } else if (unSelectedTags != null && unSelectedTags.filterCount() != 0 && !news){ // Não sei se preciso disto
            }

            // pager.getAdapter() is mPagerAdapter, set in onCreate.
            pager.getAdapter().notifyDataSetChanged();


            // After a pull-up (reset false), the pager moves one page forward when the current
            // index plus one is at most the count; on page 9 of 12 it moves to page 10.
            if (pager.getCurrentItem() + 1 <= mPagerAdapter.getCount()) {
                if (!reset)
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
            }

            // Pairs with the register call in doRequest, so each pull registers afresh.
            LocalBroadcastManager.getInstance(PagerActivity.this.context).unregisterReceiver(mMessageReceiver);

            Log.d("FRED", "TICKECTS COUNT: " + mPagerAdapter.getCount());
        }
    };

    @Override
    protected void onDestroy() {
        // Any exception from the unregister call or the super call is caught and logged.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
            super.onDestroy();
        } catch (Exception e) {
            Log.e("FRED", "Something wrong happened. onDesTroy() PagerActivity");
        }
    }

    @Override
    protected void onStop() {
        // Unregisters on stop as well, so no reply is handled while the activity is not visible.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
            super.onStop();
        } catch (Exception e) {
            Log.e("FRED", "Something wrong happened. onDesTroy() PagerActivity");
        }
    }

    /**
     * Uses the layout's toolbar as the action bar, with the up arrow on and no title; the up arrow
     * reaches onOptionsItemSelected as android.R.id.home.
     */
    private void initActionBar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }
}
