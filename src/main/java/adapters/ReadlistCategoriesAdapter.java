package adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import java.util.List;

import models.explore.RealistCategories;

import net.midalor.evaristo.ComunicatorInterface;
import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Grid of read-list category cards. mData may be null, in which case the count is 0.
 */
public class ReadlistCategoriesAdapter extends RecyclerView.Adapter<ReadlistCategoriesAdapter.ViewHolder>  {

    private List<RealistCategories.ReadListItem> mData;

    public TextView mTextView;
    public Context context;

    public ReadlistCategoriesAdapter(Context context, List<RealistCategories.ReadListItem> myDataset) {
        mData = myDataset;
        this.context = context;
    }

    /**
     * This replaces the list reference without copying it and redraws every item.
     */
    public void updateAdapter(List<RealistCategories.ReadListItem> myDataset){
        mData = myDataset;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.readlist_categorie_grid_item, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        String avatar = mData.get(position).getAvatar();
        // The background is loaded at half the screen width, square; for example, a 1080 px wide
        // screen gives 540x540. If the width is still 0, 400x400 is used.
        int w = MidalorApplication.getInstance().getScreen_width();
        if(w==0){
            w = 400;
        }else{
            w = w /2;
        }
        if(StringUtils.isNotEmpty(avatar)){
            Picasso.with(context)
                    .load(avatar)
                    .resize(w,w)
                    .centerInside()
                    .into(holder.img_background);
        }else{
            // A recycled holder's pending load is cancelled so it can't later show an old picture.
            Picasso.with(context).cancelRequest(holder.img_background);
            holder.img_background.setImageResource(R.color.roxo);
        }

        String icon = mData.get(position).getIcon();
        // The icon is loaded at twice the pixels30 dimension, so 30 px gives a 60x60 image.
        int px30 = context.getResources().getDimensionPixelSize(R.dimen.pixels30);
        if(StringUtils.isNotEmpty(icon)){
            Picasso.with(context)
                    .load(icon)
                    .resize(px30*2,px30*2)
                    .into(holder.img_logo);
        }else{
            // Recycled holders are cleared here, and their pending load cancelled, so they don't
            // show an old icon when the item has none.
            Picasso.with(context).cancelRequest(holder.img_logo);
            holder.img_logo.setImageResource(android.R.color.transparent);
        }


        holder.name.setText(mData.get(position).getCategory());

         holder.mLayout.setCardBackgroundColor(Color.GRAY);
        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ComunicatorInterface)v.getContext()).loadReadList(mData.get(position));
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mData ==null? 0:mData.size();
    }

    // Holds the views of a single category card
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.text) TextView name;
        @InjectView(R.id.backphoto) ImageView img_background;
        @InjectView(R.id.icon) ImageView img_logo;
        public CardView mLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            // The item layout's root must be a CardView, otherwise this cast fails.
            mLayout = (CardView)itemView;
        }
    }


}
