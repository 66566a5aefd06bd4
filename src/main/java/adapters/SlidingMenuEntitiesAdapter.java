/*
 * Lists contacts, showing each one's large avatar, loaded with Picasso over a placeholder, and
 * full name. The part of the name that matches the EditText's current text is coloured white.
 * Matching strips accents from both strings and ignores case, then applies the offsets it finds to
 * the original name.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.Normalizer;

import models.contactsnew.Contact;

import net.midalor.evaristo.R;

import org.apache.commons.lang3.StringUtils;

public class SlidingMenuEntitiesAdapter extends ArrayAdapter<Contact> {

    /**
     * Read on every getView, so the highlight follows the current search text whenever rows are
     * redrawn.
     */
    private Context context;
    private EditText et;

    public SlidingMenuEntitiesAdapter(Context context, int resource, EditText et) {
        super(context, resource);
        this.context = context;
        this.et = et;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View v = convertView;

        if(v == null){
            v = LayoutInflater.from(context).inflate(R.layout.sliding_menu_entities_card, parent, false);

            vh = new ViewHolder();
            vh.avatar = (ImageView) v.findViewById(R.id.user_Avatar);
            vh.name = (TextView) v.findViewById(R.id.user_Name);
            v.setTag(vh);
        }else{
            vh = (ViewHolder) v.getTag();
        }

        Contact item = getItem(position);

        // The previous contact's pending load is cancelled and the placeholder set first, so a
        // recycled row never shows the previous contact's avatar while the new one loads, or when
        // the contact has no avatar.
        Picasso.with(context).cancelRequest(vh.avatar);
        vh.avatar.setImageResource(R.drawable.no_entity_pic);
        // A null or empty avatar URL skips loading, leaving the placeholder in place.
        if(item.getAvatars().getLarge() != null && !item.getAvatars().getLarge().equals("")){
            Picasso.with(context).load(item.getAvatars().getLarge())
                    .into(vh.avatar);
        }

        // Highlight the part of the name matching the search text, ignoring accents and case
        Spannable wordtoSpan = new SpannableString(item.getName().getFull());
        // For example, the name "José Silva" with the search "jose" compares "Jose Silva" with
        // "jose", giving index 0. The end index is then 4, so "José" is coloured.
        int indexOf = StringUtils.indexOfIgnoreCase(removeDiacriticalMarks(item.getName().getFull()), removeDiacriticalMarks(et.getText().toString()));
        int lastIndexOf = indexOf+et.getText().toString().length();
        // A missing match (-1) or an empty search (end equals start) leaves the name without a
        // span.
        if(indexOf >= 0 && lastIndexOf > indexOf)
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), indexOf, lastIndexOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        vh.name.setText(wordtoSpan);

        return v;
    }

    private String removeDiacriticalMarks(String string) {
        // NFD splits accented letters into a base letter plus combining marks, and the regex
        // removes those marks, so "é" becomes "e".
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static class ViewHolder{
        ImageView avatar;
        TextView name;
    }
}
