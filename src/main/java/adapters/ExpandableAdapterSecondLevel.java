/*
 * Shows one tag group as a single header row with one child row per tag string in `list`. Each row
 * has a three-state toggle that shows and edits the exclusion state held by the
 * FragmentCommunicator taken from the context. The header and child rows share the flags
 * `allGroupUnchecked` and `mixActive`: the header reads the unselected tags of `parentGroup` to
 * decide whether the whole group is excluded. Child rows follow that flag or their own per-tag
 * entry. A toggle calls `excludeTag` or `includeTag`, resets the list position to 0, redraws, and
 * then calls `onRefresh` on the callback.
 */
package adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fragments.FragmentCommunicator;

import images.DrawableRetrieve;

import java.util.ArrayList;

import models.organization.MyOrganizationObject;
import models.organization.TagType;

import net.midalor.evaristo.ComunicatorInterface;
import net.midalor.evaristo.R;

import utils.Logger;
import utils.Text;

import views.MexpandableListview;
import views.ThreeStateButton;

public class ExpandableAdapterSecondLevel extends BaseExpandableListAdapter{

    private Context context;
    private String groupName;
    private ArrayList<String> list;
    private String parentGroup;
    /**
     * Shared by the header and the child rows: while true, every child button is forced off. It is
     * set by the header scan in getGroupView and by header toggles, and cleared by any child
     * toggle.
     */
    boolean allGroupUnchecked;
    MexpandableListview expandableListView;
    RelativeLayout onlyLayout;
    /**
     * Set through setGroupOnly. It only picks colours: the header's only area and the child icons
     * turn blue while true and grey otherwise.
     */
    boolean only;
    FragmentCommunicator frag;
    /**
     * Set when a single child is toggled, so the header is drawn in the mixed state. A header
     * toggle clears it again.
     */
    boolean mixActive = false;
    /**
     * May be null; every use checks for null before calling it.
     */
    private ExpandableSecondLevelCallback callback;

    public interface ExpandableSecondLevelCallback{
        public void onRefresh();
        public void setOnly(String parentGroup,String group);
    }

    public ExpandableAdapterSecondLevel(){}

    /**
     * The context must implement ComunicatorInterface, otherwise the cast on the next lines throws
     * ClassCastException.
     */
    public ExpandableAdapterSecondLevel(Context context,String parentGroup, String groupName, ArrayList<String> list, MexpandableListview expandableListView){
        this.context = context;
        this.list = list;
        this.groupName = groupName;
        this.parentGroup = parentGroup;
        frag = ((ComunicatorInterface) context).getComunnicator();
        this.expandableListView = expandableListView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the position itself, not the tag string; rows read their tag from `list`
        // directly.
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child gets the same id, which fits hasStableIds returning false.
        return 1;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        View	view = convertView;
        if  (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.sidebar_tag_level2, parent,false);
            viewholder = new ViewHolder();
            viewholder.name = (TextView) view.findViewById(R.id.textView1t);
            viewholder.ampulheta = (ImageView) view.findViewById(R.id.ampulheta);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }

        String  tag = list.get(childPosition);
        viewholder.name.setText(Text.capitalize(tag));
        viewholder.name.setPadding(0, 0, 0, 0);

        // Only the first child row shows the icon; the else branch resets recycled rows that
        // showed it before.
        if(childPosition == 0) viewholder.ampulheta.setVisibility(View.VISIBLE);
        else viewholder.ampulheta.setVisibility(View.GONE);

        final ThreeStateButton _threeStateButton = (ThreeStateButton) view.findViewById(R.id.threestate);
        _threeStateButton.setStateIcons(R.drawable.plus, R.drawable.minus, R.drawable.ic_launcher);
        _threeStateButton.setOn();

        boolean notChecked = false;
        // Finds the first GROUP entry named `groupName` among parentGroup's unselected tags. The
        // button is set off there, but it is turned back on below unless this row's tag is in the
        // entry. For example, with entry tags ["a"] and list ["a","b"], row "a" stays off and row
        // "b" ends up on.
        for(TagType t : frag.getUnSelectedTags().getUnselectedTagsByGroup(parentGroup)){
            Logger.printDebug("SecondLevelTag: "+ t.toString());
            if(t.getType() == MyOrganizationObject.Type.GROUP && t.getName().equals(groupName)){
                if(t.getGroupTags().contains(list.get(childPosition))){
                    notChecked = true;
                }
                _threeStateButton.setOff();
                break;
            }
        }
        if(!notChecked){
            _threeStateButton.setOn();
        }

        // Whole-group exclusion overrides the per-tag result above.
        if(allGroupUnchecked){
            _threeStateButton.setOff();
        }

        _threeStateButton.setOnStateChangeListener(new ThreeStateButton.OnStateChangeListener() {
            @Override
            public void onStateChange() {
                // Builds a GROUP TagType that holds only this row's tag, so that just this one tag
                // is excluded or included within the group.
                if(!_threeStateButton.isOn()){

                    TagType tt = new TagType();
                    ArrayList<String> l = new ArrayList<String>();
                    l.add(list.get(childPosition));
                    tt.setGroupTags(l);
                    tt.setName(groupName);
                    tt.setType(MyOrganizationObject.Type.GROUP);
                    frag.excludeTag(parentGroup,tt);
                    frag.setListViewPosition(0);
                }else{

                    _threeStateButton.setOn();
                    TagType tt = new TagType();
                    ArrayList<String> l = new ArrayList<String>();
                    l.add(list.get(childPosition));
                    tt.setGroupTags(l);
                    tt.setName(groupName);
                    tt.setType(MyOrganizationObject.Type.GROUP);
                    frag.includeTag(parentGroup, tt);
                    frag.setListViewPosition(0);
                }
                // The header is redrawn through notifyDataSetChanged. It now shows the mixed
                // state, and no longer forces every row off.
                mixActive = true;
                allGroupUnchecked = false;
                notifyDataSetChanged();
                if(callback != null) callback.onRefresh();
            }
        });

        // The icon colour follows the `only` flag on every bind, so a change made with
        // setGroupOnly appears after the next redraw.
        ImageView ampulheta = (ImageView)view.findViewById(R.id.ampulheta);
        if(only){
            ampulheta.setImageResource(R.drawable.dip_blue);
        }else{
            ampulheta.setImageResource(R.drawable.dip_light_grey);
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Ignores groupPosition because there is only one group.
        return list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        // Exactly one header, for `groupName`.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean expanded, View convertView, ViewGroup parent) {

        // The header is inflated fresh on every call, ignoring convertView, so its state and
        // listeners are rebuilt on each redraw.
        RelativeLayout v = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sidebar_group_level2, null);

        TextView textview = (TextView)v.findViewById(R.id.textView1t);
        textview.setText(Text.capitalize(groupName));

        ImageView tagImage = (ImageView)v.findViewById(R.id.tagImage);
        tagImage.setImageResource(DrawableRetrieve.getFilterIcon(groupName,false));

        v.findViewById(R.id.separator);

        // Only the group named "friend" shows the icon in its header.
        if(groupName.equals("friend")){
            View ampulheta = v.findViewById(R.id.ampulheta);
            ampulheta.setVisibility(View.VISIBLE);
        }else{
            View ampulheta = v.findViewById(R.id.ampulheta);
            ampulheta.setVisibility(View.GONE);
        }

        // Tapping the header toggles expansion of the given list view instead of relying on
        // default group clicks.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroup(groupPosition);
                } else {
                    expandableListView.expandGroup(groupPosition);
                }
            }
        });

        final ThreeStateButton _threeStateButton = (ThreeStateButton) v.findViewById(R.id.threestate);
        _threeStateButton.setStateIcons(R.drawable.plus, R.drawable.minus, R.drawable.plus);

        // A SIMPLE entry with this name means the whole group is excluded. For a non-SIMPLE entry
        // with this name, the group counts as fully excluded only when its tag count equals the
        // list size: 3 of 3 gives true, 2 of 3 gives false. If no entry matches,
        // `allGroupUnchecked` keeps its previous value.
        for(TagType t : frag.getUnSelectedTags().getUnselectedTagsByGroup(parentGroup)){
            Log.d("devlog","asdfasdas : "+t.getType()+" - "+t.getName());
            if(t.getType() == MyOrganizationObject.Type.SIMPLE){
                if(groupName.equals(t.getName())){
                    allGroupUnchecked = true;
                    break;
                }
            }else if(t.getName().equals(groupName)){
                if(t.getGroupTags().size() == list.size()){
                    allGroupUnchecked = true;
                }else{
                    allGroupUnchecked = false;
                }
                break;
            }
        }
        if(allGroupUnchecked){
            _threeStateButton.setOff();
        }else{
            _threeStateButton.setOn();
        }

        // Once a child has been toggled, the mixed state replaces the on/off state until the
        // header itself is toggled.
        if(mixActive) _threeStateButton.setMix();
        _threeStateButton.setOnStateChangeListener(new ThreeStateButton.OnStateChangeListener() {
            @Override
            public void onStateChange() {
                // The flag is updated before notifyDataSetChanged so that the child rows redraw
                // forced off, or freed. The whole group is then excluded or included as one SIMPLE
                // TagType.
                mixActive = false;
                if(!_threeStateButton.isOn()){
                    allGroupUnchecked = true;
                    notifyDataSetChanged();

                    TagType tt = new TagType();
                    tt.setName(groupName);
                    tt.setType(MyOrganizationObject.Type.SIMPLE);
                    frag.excludeTag(parentGroup,tt);
                    frag.setListViewPosition(0);

                }else{
                    allGroupUnchecked = false;
                    notifyDataSetChanged();

                    TagType tt = new TagType();
                    tt.setName(groupName);
                    tt.setType(MyOrganizationObject.Type.SIMPLE);
                    frag.includeTag(parentGroup, tt);
                    frag.setListViewPosition(0);
                }

                if(callback != null) callback.onRefresh();
            }
        });

        // Overwritten by each header inflation, so the field holds the most recently drawn
        // header's area.
        onlyLayout = (RelativeLayout)v.findViewById(R.id.onlyLayout);
        if(only){
            onlyLayout.setBackgroundResource(R.color.blue3);
        }else{
            onlyLayout.setBackgroundResource(R.color.grey7);
        }
        onlyLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Leaves the handling of "only" to the callback; the adapter changes colour only
                // when setGroupOnly is called and the views are redrawn.
                if(callback != null) callback.setOnly(parentGroup, groupName);
            }
        });

        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; all interaction goes through their toggle buttons.
        return false;
    }

    public static class ViewHolder {
        TextView name;
        ImageView  ampulheta;
    }

    public void setCallback(ExpandableSecondLevelCallback callback){
        this.callback = callback;
    }

    /**
     * Does not redraw by itself; the new colours appear on the next getGroupView or getChildView
     * call.
     */
    public void setGroupOnly(boolean only) {
        this.only = only;
    }
}
