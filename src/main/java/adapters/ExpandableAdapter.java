/*
 * Builds the sidebar's tag filter list for the current tab. Its groups are the sections of a
 * Source and its children are that section's tags. setList must run first, because it fills
 * groups, object and frag, and the count and view methods read all three. Each child row shows
 * whether its tag is in the communicator's unselected set. Its three-state button and its "only"
 * area call excludeTag or includeTag on the communicator and then redraw the list through
 * refreshAdapter. A child whose tag is not SIMPLE is drawn as a nested MexpandableListview, whose
 * second-level adapter calls back into this adapter to redraw or to apply "only".
 */
package adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fragments.FragmentCommunicator;

import images.DrawableRetrieve;

import java.util.ArrayList;
import java.util.List;

import models.organization.MyOrganizationObject;
import models.organization.Source;
import models.organization.TagType;

import net.midalor.evaristo.ComunicatorInterface;
import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;

import utils.AppStrings;
import utils.Logger;
import utils.Text;

import views.MexpandableListview;
import views.ThreeStateButton;

public class ExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Set to true only when setList finds a Source; clear does not reset it.
     */
    boolean started;
    private List<String> groups;
    private Context context;
    /**
     * The Source whose format, entity and state sections supply the children; the count and view
     * methods read it without a null check, so they depend on setList having found one.
     */
    Source object;
    /**
     * Holds the holder of the row built by the latest getChildView call; it is reassigned on every
     * call.
     */
    ViewHolder viewholder = null;
    /**
     * Taken from the context in setList; it keeps the unselected tags that every row is drawn
     * from.
     */
    FragmentCommunicator frag;
    /**
     * Records the tab name for which setList last found tags, and getSource returns it.
     */
    String source;

    /**
     * Leaves context null; setList and the view methods need the Context constructor.
     */
    public ExpandableAdapter() {
    }

    public static class ViewHolder {
        TextView name;
        ImageView tagImage;
        ImageView ampulheta;
        RelativeLayout only;
    }

    public ExpandableAdapter(Context c) {
        this.context = c;
    }

    /**
     * Empties groups so getGroupCount returns 0, drops the Source, and replaces source with a
     * fixed text so getSource no longer returns the last tab name.
     */
    public void clear() {
        if (groups != null) {
            groups.clear();
        }
        object = null;
        source = "THIS SOURCE DOESNT MATTERS.";
    }



    /**
     * Format is added before entity, so when both sections exist group 0 is format; a Source with
     * only an entity section gives groups ["entity"] and one group. The "state" group is never
     * added here.
     */
    public void setList(Source s) {
        this.groups = new ArrayList<String>();
        // The context must implement ComunicatorInterface for this cast to succeed.
        frag = ((ComunicatorInterface) context).getComunnicator();
        Log.d("DEBUG", frag.getCurrentTab());
        if (s == null) {
            // A tab without tags, or with the organization tags not loaded, keeps no earlier Source.
            object = null;
            if (MidalorApplication.getInstance().getOrganizationTags() != null) {
                object = MidalorApplication.getInstance().getOrganizationTags().getTagsBySource(frag.getCurrentTab());
            }
        } else {
            object = s;
        }
        // With no Source, groups stays empty, so the list shows nothing, while started and source
        // keep any earlier values.
        if (object != null) {
            if (object.getFormat() != null) {
                groups.add("format");
            }
            if (object.getEntity() != null) {
                groups.add("entity");
            }
            started = true;
            source = frag.getCurrentTab();
            Logger.printDebug("Groups:" + groups.toString());
        }
    }

    public boolean isStarted() {
        return started;
    }

    public String getSource() {
        return source;
    }

    /**
     * Returns the position itself; the tag data is read through object instead.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Every child reports id 0; hasStableIds returns false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Returns either the inflated sidebar_tag row for a SIMPLE tag or a new nested list for any
     * other tag. It also wires the listeners that change the communicator's selection.
     */
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            viewholder = new ViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.sidebar_tag, parent, false);
            viewholder.name = (TextView) view.findViewById(R.id.textView1t);
            viewholder.tagImage = (ImageView) view.findViewById(R.id.tagImage);
            viewholder.ampulheta = (ImageView) view.findViewById(R.id.ampulheta);
            viewholder.only = (RelativeLayout) view.findViewById(R.id.onlyTag);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
            // A recycled view without a holder is not reused; a fresh row is inflated instead.
            if (viewholder == null) {
                viewholder = new ViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.sidebar_tag, parent,
                        false);
                viewholder.name = (TextView) view.findViewById(R.id.textView1t);
                viewholder.tagImage = (ImageView) view.findViewById(R.id.tagImage);
                viewholder.ampulheta = (ImageView) view.findViewById(R.id.ampulheta);
                viewholder.only = (RelativeLayout) view.findViewById(R.id.onlyTag);

                view.setTag(viewholder);

            }
        }
        // The button is looked up and given its icons on every call, because it is not kept in the
        // holder.
        final ThreeStateButton threeStateButton = (ThreeStateButton) view
                .findViewById(R.id.threestate);
        threeStateButton.setStateIcons(R.drawable.plus, R.drawable.minus,
                R.drawable.ic_launcher);

        Logger.printDebug(frag.getUnSelectedTags().getUnselectedTagsByGroup(groups.get(groupPosition))
                .toString());
        // Only names are compared. For example, if the unselected list for "format" holds "video"
        // and this child is "video", the button is set off. If no name matches, the button is on.
        boolean notChecked = false;
        for (TagType t : frag.getUnSelectedTags().getUnselectedTagsByGroup(groups.get(groupPosition))) {
            TagType tt = null;
            if (groups.get(groupPosition).equals("format")) {
                tt = object.getFormat().getTags().get(childPosition);
            } else if (groups.get(groupPosition).equals("entity")) {
                tt = object.getEntity().getTags().get(childPosition);
            } else if (groups.get(groupPosition).equals("state")) {
                tt = object.getState().getTags().get(childPosition);
            }
            if (t.getName().equals(tt.getName())) {
                notChecked = true;
                threeStateButton.setOff();
                break;
            }
        }
        if (!notChecked) {
            threeStateButton.setOn();
        } else {
            threeStateButton.setOff();
        }

        // Highlights the row when this child is the only selected tag of its group.
        if (isOnly(groupPosition, childPosition)) {
            viewholder.only.setBackgroundResource(R.color.blue3);

        } else {
            viewholder.only.setBackgroundResource(R.color.grey7);
        }

        // The listener keeps this row's group and child positions. Off means the tag was just
        // deselected, so it is excluded; on means it is included. Both paths reset the list
        // position to 0 and redraw.
        threeStateButton.setOnStateChangeListener(new ThreeStateButton.OnStateChangeListener() {
            @Override
            public void onStateChange() {

                if (threeStateButton.isOff()) {

                    if (groups.get(groupPosition).equals("format")) {
                        frag.excludeTag(groups.get(groupPosition),
                                object.getFormat().getTags().get(childPosition));
                    } else if (groups.get(groupPosition).equals("entity")) {
                        frag.excludeTag(groups.get(groupPosition),
                                object.getEntity().getTags().get(childPosition));
                    } else if (groups.get(groupPosition).equals("state")) {
                        frag.excludeTag(groups.get(groupPosition),
                                object.getState().getTags().get(childPosition));
                    }
                    frag.setListViewPosition(0);

                    refreshAdapter();



                } else {

                    if (groups.get(groupPosition).equals("format")) {

                        frag.includeTag(groups.get(groupPosition),
                                object.getFormat().getTags().get(childPosition));
                    } else if (groups.get(groupPosition).equals("entity")) {

                        frag.includeTag(groups.get(groupPosition),
                                object.getEntity().getTags().get(childPosition));
                    } else if (groups.get(groupPosition).equals("state")) {
                        frag.includeTag(groups.get(groupPosition),
                                object.getState().getTags().get(childPosition));
                    }
                    frag.setListViewPosition(0);
                    refreshAdapter();



                }
            }
        });
        // Toggles between one tag and all tags. When the row is not already "only", every tag of
        // the group is excluded and then this one is included. Otherwise every tag is included
        // again. For example, with A, B and C all selected, tapping B's area excludes A, B and C
        // and then includes B.
        viewholder.only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = groups.get(groupPosition);
                if (isOnly(groupPosition, childPosition) == false) {
                    //Remove all tags
                    for (int i = 0; i < object.getByType(type).getTags().size(); i++) {
                        if (object.getByType(type).getTags().get(i).getType() == MyOrganizationObject.Type.SIMPLE) {
                            frag.excludeTag(groups.get(groupPosition), object.getByType(type).getTags().get(i));
                        } else {
                            // A non-SIMPLE tag is excluded as a new SIMPLE TagType that carries
                            // only its name.
                            TagType tt = new TagType();
                            tt.setName(object.getByType(type).getTags().get(i).getName());
                            tt.setType(MyOrganizationObject.Type.SIMPLE);
                            frag.excludeTag(groups.get(groupPosition), tt);
                        }
                    }
                    frag.includeTag(groups.get(groupPosition), object.getByType(type).getTags().get(childPosition));
                } else {
                    //Add all tags
                    for (int i = 0; i < object.getByType(type).getTags().size(); i++) {
                        frag.includeTag(groups.get(groupPosition), object.getByType(type).getTags().get(i));
                    }
                }
                refreshAdapter();

            }
        });

        // SIMPLE tags fill the inflated row; any other type replaces the row with a nested list.
        String type = groups.get(groupPosition);
        if (object.getByType(type).getTags().get(childPosition).getType() == MyOrganizationObject.Type.SIMPLE) {
            viewholder.name
                    .setText(translateTags(object.getByType(type).getTags().get(childPosition).getName()));
            viewholder.name.setPadding(10, 0, 0, 0);
            viewholder.tagImage.setImageResource(DrawableRetrieve.getFilterIcon(
                    object.getByType(type).getTags().get(childPosition).getName(), false));
            // The hourglass icon shows only on the first child of a group.
            if (childPosition == 0) {
                viewholder.ampulheta.setVisibility(View.VISIBLE);
            } else {
                viewholder.ampulheta.setVisibility(View.INVISIBLE);
            }
        } else {

            // A new nested list and adapter are built on each call; they are not recycled.
            final MexpandableListview level2 = new MexpandableListview(context);
            ExpandableAdapterSecondLevel level2adapter = new ExpandableAdapterSecondLevel(
                    this.context, groups.get(groupPosition), object.getByType(type).getTags().get(
                            childPosition).getName(), object.getByType(type).getTags().get(
                            childPosition).getGroupTags(), level2);
            level2adapter.setGroupOnly(isOnly(groupPosition, childPosition));
            level2.setAdapter(level2adapter);
            // The nested group is expanded here. The collapse listener expands it again, and the
            // click listener returns true to consume group clicks, so the second level stays open.
            level2.expandGroup(0);

            // Hide the group indicator and divider of the second level
            level2.setGroupIndicator(null);
            level2.setDivider(null);

            level2.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                @Override
                public void onGroupCollapse(int groupPosition) {
                    level2.expandGroup(0);

                }
            });

            level2.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                            long id) {
                    return true;
                }
            });
            // The second level redraws through this adapter. Its setOnly applies this row's "only"
            // logic, and when this row is a group it includes that group as a SIMPLE copy carrying
            // only its name.
            level2adapter.setCallback(new ExpandableAdapterSecondLevel.ExpandableSecondLevelCallback() {

                @Override
                public void onRefresh() {
                    refreshAdapter();
                }

                @Override
                public void setOnly(String parentGroup, String group) {
                    String type = groups.get(groupPosition);
                    if (isOnly(groupPosition, childPosition) == false) {
                        //Remove all tags
                        for (int i = 0; i < object.getByType(type).getTags().size(); i++) {
                            if (object.getByType(type).getTags().get(i).getType() == MyOrganizationObject.Type.SIMPLE) {
                                frag.excludeTag(groups.get(groupPosition), object.getByType(type).getTags().get(i));
                            } else {
                                TagType tt = new TagType();
                                tt.setName(object.getByType(type).getTags().get(i).getName());
                                tt.setType(MyOrganizationObject.Type.SIMPLE);
                                frag.excludeTag(groups.get(groupPosition), tt);
                            }
                        }
                        //If the one on your screen is not a group make it a simple tag.
                        if (object.getByType(type).getTags().get(childPosition).getType() == MyOrganizationObject.Type.SIMPLE) {
                            frag.includeTag(groups.get(groupPosition), object.getByType(type).getTags().get(childPosition));
                        } else {
                            TagType tt = new TagType();
                            tt.setName(object.getByType(type).getTags().get(childPosition).getName());
                            tt.setType(MyOrganizationObject.Type.SIMPLE);
                            frag.includeTag(groups.get(groupPosition), tt);
                        }
                    } else {
                        //Add all tags
                        for (int i = 0; i < object.getByType(type).getTags().size(); i++) {
                            frag.includeTag(groups.get(groupPosition), object.getByType(type).getTags().get(i));
                        }
                    }
                    refreshAdapter();

                }
            });
            // The nested list is what gets shown, not the row inflated earlier in this call.
            view = level2;
        }
        return view;
    }

    /**
     * Chooses the section by group name; a name outside format, entity and state has 0 children.
     */
    public int getChildrenCount(int group) {
        return groups.get(group).equals("format") ? object.getFormat().getTags().size()
                : (groups.get(group).equals("entity") ? object.getEntity().getTags().size()
                : (groups.get(group).equals("state") ? object.getState().getTags().size() : 0));
    }

    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    public int getGroupCount() {
        // Returns 0 before any setList and after clear.
        return groups != null ? groups.size() : 0;
    }

    public long getGroupId(int g) {
        return g;
    }

    /**
     * Inflates a new group view on each call without reusing convertView; a position outside
     * groups returns null.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        RelativeLayout view = (RelativeLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sidebar_group,
                null);
        String group;
        try {
            group = groups.get(groupPosition);
        } catch (Exception ex) {
            return null;
        }

        final TextView textview = (TextView) view.findViewById(R.id.textView1t);
        // Format and entity get localized labels; any other group name is shown as it is.
        if (group.equals("format")) {
            textview.setText(AppStrings.get(R.string.categorie_what));
        } else if (group.equals("entity")) {
            textview.setText(AppStrings.get(R.string.categorie_who));
        } else {
            textview.setText(group);
        }

        View separator = view.findViewById(R.id.separator);
        // The separator is hidden while the group is expanded and shown while it is collapsed.
        if (isExpanded) {

            separator.setVisibility(View.GONE);

        } else {
            separator.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Rows are never selectable; all interaction goes through the button and the "only" area
     * listeners.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Makes the list call the view methods again, so rows are redrawn from the communicator's
     * current unselected tags.
     */
    public void refreshAdapter() {
        notifyDataSetChanged();
    }

    /**
     * Returns true only when the unselected count is the group size minus one, no unselected tag
     * has this child's name, and no unselected GROUP tag still has group tags. For example, with
     * tags A, B, C and unselected [A, C], child B gives true and child A gives false. The local
     * only starts true and is never changed.
     */
    private boolean isOnly(int groupPosition, int childPosition) {
        boolean only = true;
        String type = groups.get(groupPosition);
        if (frag.getUnSelectedTags().getUnselectedTagsByGroup(groups.get(groupPosition)).size() == object
                .getByType(type).getTags().size() - 1) {
            for (int i = 0; i < frag.getUnSelectedTags().getUnselectedTagsByGroup(groups.get(groupPosition))
                    .size(); i++) {
                if (object.getByType(type).getTags().get(childPosition).getName().equals(
                        frag.getUnSelectedTags().getUnselectedTagsByGroup(groups.get(groupPosition))
                                .get(i).getName())) {
                    return false;
                }
                if (frag.getUnSelectedTags().getUnselectedTagsByGroup(groups.get(groupPosition))
                        .get(i).getType() == MyOrganizationObject.Type.GROUP
                        && frag.getUnSelectedTags().getUnselectedTagsByGroup(groups.get(groupPosition))
                        .get(i).getGroupTags().size() != 0) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return only;
    }

    /**
     * Three media names map to fixed labels; any other tag is capitalized by Text.capitalize.
     */
    private String translateTags(String tag) {
        switch (tag)
        {
            case "photo":
                return "Foto";
            case "video":
                return "Vídeo";
            case "audio":
                return "Áudio";
            default:
                return Text.capitalize(tag);
        }
    }

}
