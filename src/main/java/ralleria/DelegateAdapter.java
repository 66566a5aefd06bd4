/*
 * Contract for card renderers that build or recycle the row view for one adapter position.
 */
package ralleria;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface DelegateAdapter {

    public View getView(int position, View convertView, ViewGroup parent, Context context, MeshAdapter adapter);
}
