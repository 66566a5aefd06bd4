/*
 * Renders left-menu entries as an icon and a name, highlighting the row that the given ListView
 * reports as checked. The constructor passes no items to the superclass, so entries are added
 * later through the ArrayAdapter methods.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import models.misc.LeftMenuObject;

import net.midalor.evaristo.R;

public class LeftMenuAdapter extends ArrayAdapter<LeftMenuObject> {

    private Context context;
    private ListView mListView;

    public LeftMenuAdapter(Context context, int resource, ListView listView) {
        super(context, resource);
        this.context = context;
        this.mListView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View v = convertView;

        if(v == null){
            v = LayoutInflater.from(context).inflate(R.layout.sidebar_left_item, parent, false);

            vh = new ViewHolder();
            vh.img = (ImageView) v.findViewById(R.id.image);
            vh.text = (TextView) v.findViewById(R.id.name);
            vh.selected = v.findViewById(R.id.stick);
            v.setTag(vh);
        }else{
            vh = (ViewHolder) v.getTag();
        }

        LeftMenuObject item = getItem(position);

        vh.img.setImageResource(item.getImgRes());
        vh.text.setText(item.getName());

        // Selection is read from the ListView's checked state, not from the item. Both branches
        // set the marker and the background because recycled rows may carry the other state.
        if (mListView.isItemChecked(position)) {
            vh.selected.setVisibility(View.VISIBLE);
            v.setBackgroundResource(R.color.left_menu_selected);
        } else {
            // INVISIBLE keeps the marker's layout space, so the row content does not shift between
            // selected and unselected rows.
            vh.selected.setVisibility(View.INVISIBLE);
            v.setBackgroundResource(android.R.color.transparent);
        }

        return v;
    }

    public static class ViewHolder{
        ImageView img;
        TextView text;
        View selected;
    }
}
