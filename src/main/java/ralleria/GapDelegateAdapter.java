/*
 * Builds a gap row. gap_layout is inflated fresh on every call and convertView is ignored. The
 * tiledx image gets the gap_tile bitmap, repeated horizontally. Only the inflated layout is
 * returned, so the red "GAP" TextView is not part of the result.
 */
package ralleria;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.midalor.evaristo.R;

@SuppressLint("NewApi")
public class GapDelegateAdapter implements DelegateAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Context context, MeshAdapter adapter) {

        TextView textview= new TextView(context);
        textview.setText("GAP");
        textview.setBackgroundColor(Color.RED);

        // The cast requires gap_tile to resolve to a BitmapDrawable. Tiling is set on the X axis
        // only.
        Drawable d = context.getResources().getDrawable(R.drawable.gap_tile);
        BitmapDrawable bmd = (BitmapDrawable)d;
        bmd.setTileModeX(Shader.TileMode.REPEAT);

        View view = LayoutInflater.from(context).inflate(R.layout.gap_layout, parent, false);
        ImageView imv = ((ImageView)view.findViewById(R.id.tiledx));

        imv.setImageDrawable(bmd);


        return view;
    }

}
