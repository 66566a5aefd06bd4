/*
 * Shows a list of Ticket rows as cards of seven kinds and narrows that list by tag.
 * getItemViewType maps each ticket's content type string to a view type id, and getView hands the
 * row to the delegate for that id, which inflates or reuses a card and binds the ticket. filter
 * and excludeTag copy the shown rows into backupObject, clear the adapter and re-add only the rows
 * that pass; clearFilters puts that copy back. Each such call overwrites the copy, so after two
 * calls clearFilters returns the rows shown before the second; excludeTags instead saves the rows
 * from before its first pass.
 */
package ralleria;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.nhaarman.listviewanimations.ArrayAdapter;

import fragments.UnSelectedTags;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import models.organization.MyOrganizationObject;
import models.organization.TagType;
import models.timelinenew.Tag;
import models.timelinenew.Ticket;

import utils.Logger;

public class MeshAdapter extends ArrayAdapter<Ticket>

{


    /**
     * View type ids. Android's list recycling needs them to run from 0 to getViewTypeCount() - 1,
     * so a new card kind takes the next id and TYPE_COUNT must grow with it.
     */
    private static final int TYPE_STATUS = 0;
    private static final int TYPE_PHOTO = 1;
    private static final int TYPE_LINK = 2;
    private static final int TYPE_VIDEO = 3;
    private static final int TYPE_GAP = 4;
    private static final int TYPE_AUDIO = 5;
    private static final int TYPE_COVER = 6;

    // number of view types created by getView()
    private static final int TYPE_COUNT = 7;

    /**
     * One delegate per card kind, made once in the constructor and shared by every row of that
     * kind.
     */
    private DelegateAdapter status;
    private DelegateAdapter photo;
    private DelegateAdapter link;
    private DelegateAdapter video;
    private DelegateAdapter gap;
    private DelegateAdapter audio;
    private DelegateAdapter cover;
    private Context context;
    /**
     * Rows as they were before the latest filtering call; null until one runs, and clearFilters
     * does nothing while it is null.
     */
    public List<Ticket> backupObject;

    public MeshAdapter(Context context) {
        this.context = context;
        //init types of cards
        status = new StatusDelegateAdapter();
        photo = new PhotoDelegateAdapter();
        link = new LinkDelegateAdapter();
        video = new VideoDelegateAdapter();
        gap = new GapDelegateAdapter();
        audio = new AudioDelegateAdapter();
        cover = new CoverDelegateAdapter();
    }

    @Override
    public int getItemViewType(int position) {
        String type = getItem(position).getContentType();
        int viewType;

        // A null content type is drawn as a status card, like an unknown one, so the type stays
        // within the range getViewTypeCount allows.
        if (type == null) {
            Log.e("MeshAdapter", "cONTENTTYPE NULLLL");
            viewType = TYPE_STATUS;
        } else {
            // String switch compares with equals, so it is case-sensitive: "photo" gives
            // TYPE_PHOTO (1), while "Photo" falls to default and becomes a status card.
            switch (type) {
                case "status":
                    viewType = TYPE_STATUS;
                    break;
                case "photo":
                    viewType = TYPE_PHOTO;
                    break;
                case "link":
                    viewType = TYPE_LINK;
                    break;
                case "video":
                    viewType = TYPE_VIDEO;
                    break;
                case "gap":
                    viewType = TYPE_GAP;
                    break;
                case "audio":
                    viewType = TYPE_AUDIO;
                    break;
                case "cover":
                    viewType = TYPE_COVER;
                    break;
                default:
                    viewType = TYPE_STATUS;
                    break;
            }

        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {

        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        // The list view only hands back a convertView built earlier for the same view type, so
        // each delegate can cast its getTag() to a holder filled for its own layout.
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_STATUS:
                // Passing this lets the delegate read the ticket with getItem(position) from the
                // same list this method indexes.
                view = status.getView(position, convertView, parent, context,this);
                break;
            case TYPE_PHOTO:
                view = photo.getView(position, convertView, parent, context,this);
                break;
            case TYPE_LINK:
                view = link.getView(position, convertView, parent, context,this);
                break;
            case TYPE_VIDEO:
                view = video.getView(position, convertView, parent, context,this);
                break;
            case TYPE_GAP:
                view = gap.getView(position, convertView, parent, context,this);
                break;
            case TYPE_AUDIO:
                view = audio.getView(position, convertView, parent, context,this);
                break;
            case TYPE_COVER:
                view = cover.getView(position, convertView, parent, context,this);
                break;
            // Any type outside 0..6 is drawn as a status card.
            default:
                view = status.getView(position, convertView, parent, context,this);
        }
        return view;
    }

    public void filter(String tag) {

        // If a filter is already active, this snapshot is the filtered list, so clearFilters
        // afterwards restores only to that state.
        backupObject = new ArrayList<>();
        for (int i=0;i<this.getCount();i++){
            backupObject.add(this.getItem(i));
        }
        Ticket ticket;
        List<Tag> listT;
        this.clear();
        for (Iterator<Ticket> iterator = backupObject.iterator(); iterator.hasNext();){
            ticket = iterator.next();
            // Only format tags are checked. Example: rows A (format news), B (format blog) and C
            // (no tags) with tag "news" leave only A shown while backupObject keeps all three. A
            // null tag matches nothing and empties the list.
            if (ticket.getTags() != null) {
                listT = ticket.getTags().getFormat();
                for (Tag currentTag : listT) {
                    if (currentTag.getName().equals(tag)) {
                        this.add(ticket);
                        // Stop at the first match so a ticket with two matching tags is added
                        // once.
                        break;
                    }
                }
            }
        }


    }

    public void clearFilters() {
        // backupObject is kept after restoring, so calling again restores the same rows again.
        if (backupObject != null) {
            this.clear();
            this.addAll(backupObject);
        }
    }

    public void excludeTag(String group, TagType tagType) {
        Logger.printDebug("Exclude tagMethod");
        backupObject = new ArrayList<>();

        for (int i = 0; i < this.getCount(); i++) {
            backupObject.add(this.getItem(i));
        }

        Ticket ticket;
        List<Tag> listT;

        this.clear();
        for (Iterator<Ticket> iterator = backupObject.iterator(); iterator.hasNext(); ) {
            ticket = iterator.next();
            // Null entries in the snapshot are dropped rather than re-added.
            if (ticket != null) {
                // If group names none of the four groups, or the ticket has no tags or entities
                // for it, listT stays null and the ticket is kept: it carries no such tag.
                listT = null;

                if (group.equals("format") && ticket.getTags() != null) {
                    listT = ticket.getTags().getFormat();
                }
                if (group.equals("state") && ticket.getTags() != null) {
                    listT = ticket.getTags().getState();
                }
                // Entity and user tags sit under getEntities().getFromUnique().getTags(), not
                // under ticket.getTags() like format and state.
                if (group.equals("entity") && ticket.getEntities() != null) {
                    listT = ticket.getEntities().getFromUnique().getTags().getEntity();
                }
                if (group.equals("user") && ticket.getEntities() != null) {
                    listT = ticket.getEntities().getFromUnique().getTags().getUser();
                }

                boolean contain = false;
                if (listT != null) {
                    for (Tag currentTag : listT) {
                        // A GROUP tag type matches when the tag name is any of its group tags; any
                        // other type matches on its own name. Example: a group of a and b against
                        // ticket tags c and b matches at b, so the ticket is left out.
                        if (tagType.getType() == MyOrganizationObject.Type.GROUP &&
                                tagType.getGroupTags().contains(currentTag.getName())) {
                            contain = true;
                            break;
                        } else if (tagType.getType() != MyOrganizationObject.Type.GROUP &&
                                currentTag.getName().equals(tagType.getName())) {
                            contain = true;
                            break;
                        }
                    }
                }
                if (!contain) {
                    this.add(ticket);
                }
            }


        }

    }

    /**
     * Runs one excludeTag per unselected tag, so each pass narrows what the previous pass left; the
     * backup then holds the rows before the first pass, so clearFilters restores them all.
     */
    public void excludeTags(UnSelectedTags tags) {
        // Copied before any pass, because every excludeTag call overwrites backupObject with the
        // rows it started from.
        List<Ticket> rows = new ArrayList<>(this);
        // Each pass only removes rows, so the final list is the rows that survive every tag,
        // whatever the order of groups or tags.
        Iterator<TagType> iterator = tags.getUnselectedTagsFormat().iterator();
        TagType t;
        while (iterator.hasNext()) {
            t = iterator.next();
            this.excludeTag("format", t);
        }

        iterator = tags.getUnselectedTagsEntity().iterator();
        while (iterator.hasNext()) {
            t = iterator.next();
            this.excludeTag("entity", t);
        }

        iterator = tags.getUnselectedTagsState().iterator();
        while (iterator.hasNext()) {
            t = iterator.next();
            this.excludeTag("state", t);
        }

        iterator = tags.getUnselectedTagsState().iterator();
        while (iterator.hasNext()) {
            t = iterator.next();
            this.excludeTag("state", t);
        }
        // When filterCount() returns 0 the backup stays as the last pass left it.
        if (tags.filterCount() != 0)
            backupObject = rows;
    }


}
