package pager_view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import models.timelinenew.Entities;
import models.timelinenew.Ticket;

import net.midalor.evaristo.R;

import utils.Time;

import webServices.Actions;
import webServices.Endpoints;

/**
 * Base of the ticket pager's pages: holds the page's ticket and position, fills the sender header
 * (avatar, name, date), keeps the read state in step with the server and tells the activity when
 * the page becomes visible.
 */
public class BasePagerFragment extends Fragment {

    protected Ticket recent;
    protected int position;
    protected Context context;
    protected float startY;
    protected boolean isRead;

    public BasePagerFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (recent != null && recent.getTags() != null && recent.getTags().getState() != null)
            isRead = recent.getTags().isRead();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && recent != null && getActivity() instanceof CommunicationInterface)
            ((CommunicationInterface) getActivity()).onFragmentVisible(recent);
    }

    /**
     * Fills the header views of the page (R.id.avatar, R.id.fromName, R.id.date) from the ticket's
     * first sender and creation time; views the layout lacks are skipped.
     */
    protected void setFromHeader(View root) {
        ImageView avatar = (ImageView) root.findViewById(R.id.avatar);
        TextView fromName = (TextView) root.findViewById(R.id.fromName);
        TextView date = (TextView) root.findViewById(R.id.date);

        Entities.TicketEntity from = null;
        if (recent.getEntities() != null && recent.getEntities().getFrom() != null
                && !recent.getEntities().getFrom().isEmpty())
            from = recent.getEntities().getFromUnique();

        if (from != null && fromName != null && from.getName() != null)
            fromName.setText(from.getName().getFull());

        if (avatar != null) {
            avatar.setImageResource(R.drawable.no_entity_pic);
            String avatarUrl = from != null && from.getAvatars() != null ? from.getAvatars().getLarge() : null;
            if (avatarUrl != null && avatarUrl.length() != 0)
                Picasso.with(context).load(avatarUrl).placeholder(R.drawable.no_entity_pic).into(avatar);
        }

        if (date != null && recent.getCreated() != null && recent.getCreated().getUnix() != null)
            date.setText(Time.getTimeString(recent.getCreated().getUnix(), true, true));
    }

    /**
     * Marks the ticket read or unread, locally at once and on the server through its read action;
     * a failed request puts the old state back.
     */
    protected void setReadState(final boolean read) {
        isRead = read;
        if (recent == null || recent.getActions() == null || recent.getActions().getRead() == null
                || recent.getTags().getState() == null || recent.getTags().isRead() == read)
            return;

        recent.getTags().setRead(read);
        Actions.like(Endpoints.ENDPOINT + "/" + recent.getActions().getRead().getUrl(), read, recent.getId(),
                recent.getSource(), new Actions.ActionResponse() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail() {
                        recent.getTags().setRead(!read);
                        isRead = !read;
                        if (context != null)
                            Toast.makeText(context, "Action failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
