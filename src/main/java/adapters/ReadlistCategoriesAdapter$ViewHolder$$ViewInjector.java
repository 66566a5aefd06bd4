/*
 * Assigns the three view fields of a ReadlistCategoriesAdapter.ViewHolder from views found by id
 * in `source`; each lookup is required, so the finder handles a missing view. `reset` sets those
 * fields back to null.
 */
package adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.midalor.evaristo.R;

// Generated code from Butter Knife. Do not modify!
public class ReadlistCategoriesAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ReadlistCategoriesAdapter.ViewHolder target, Object source) {
        View view;
        // The description string names the target field for the finder's error when the view is
        // missing.
        view = finder.findRequiredView(source, R.id.backphoto, "field 'img_background'");
        target.img_background = (ImageView) view;
        view = finder.findRequiredView(source, R.id.icon, "field 'img_logo'");
        target.img_logo = (ImageView) view;
        view = finder.findRequiredView(source, R.id.text, "field 'name'");
        target.name = (TextView) view;
    }

    public static void reset(ReadlistCategoriesAdapter.ViewHolder target) {
        target.img_background = null;
        target.img_logo = null;
        target.name = null;
    }
}
