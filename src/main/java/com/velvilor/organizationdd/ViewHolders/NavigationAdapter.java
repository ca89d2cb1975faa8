/*
 * Feeds the navigation drawer's RecyclerView with a header row followed by one row per title.
 * Position 0 uses the header type, inflates navigation_header and shows the name and the profile
 * bitmap. Every later position uses the item type and shows the title and icon at one index lower.
 * getItemViewType, onCreateViewHolder, the ViewHolder constructor and onBindViewHolder all rely on
 * that same offset of one.
 */
package com.velvilor.organizationdd.ViewHolders;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilor.organizationdd.R;

import de.hdodenhof.circleimageview.CircleImageView;

//The navigation drawer: row 0 is a header with the user's name and picture, then one row per title
public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ViewHolder> {

    /**
     * These type values go from getItemViewType into onCreateViewHolder and the ViewHolder
     * constructor, where they choose both the layout and the view ids to look up.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private String[] mNavTitles;
    /**
     * Parallel to mNavTitles and read with the same index, so it needs at least as many entries as
     * there are titles.
     */
    private int[] mIcons;
    private String name;
    /**
     * When this is null, the header keeps whatever image its layout sets.
     */
    private Bitmap profile;

    public NavigationAdapter(String[] titles, int[] icons, String name, Bitmap profile) {
        mNavTitles = titles;
        mIcons = icons;
        this.name = name;
        this.profile = profile;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView textView;
        protected ImageView imageView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            // The two layouts use different ids, so each type must look up its own.
            if (viewType == TYPE_ITEM) {
                textView = (TextView) itemView.findViewById(R.id.rowText);
                imageView = (ImageView) itemView.findViewById(R.id.rowIcon);
            } else {
                textView = (TextView) itemView.findViewById(R.id.personsname);
                imageView = (CircleImageView) itemView.findViewById(R.id.picture);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ITEM ? R.layout.navigation_row : R.layout.navigation_header;
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Matches getItemViewType, so the holder bound here is always the header kind.
        if (position == 0) {
            holder.textView.setText(name);
            if (profile != null) {
                holder.imageView.setImageBitmap(profile);
            }
        } else {
            // Position 3 shows mNavTitles[2] with mIcons[2].
            holder.textView.setText(mNavTitles[position - 1]);
            holder.imageView.setImageResource(mIcons[position - 1]);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header; 4 titles give 5 rows, and an empty title array still gives
        // the header.
        return mNavTitles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }
}
