/*
 * Shows organization rows built from maps that hold a "title" string and an "iconId" number, with
 * an icon chosen from that number. A row gets an admin label when its position is in
 * adminOrgPositions. The adapter keeps the caller's lists rather than copies of them, so
 * clearAdapter empties the caller's list too. The list view only shows such changes after
 * notifyDataSetChanged.
 */
package com.velvilor.organizationdd.BaseAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilor.organizationdd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListViewAdapter_Groups extends BaseAdapter {

	private Context mContext;
	LayoutInflater inflater;
	private List<Bitmap> Image;
	private ArrayList<HashMap<String, Object>> group;
    /**
     * Holds row positions rather than ids, so it must match the current order of groups for the
     * right rows to be labeled.
     */
    private ArrayList<Integer> adminOrgPositions;

	public ListViewAdapter_Groups(Context context,
                                  ArrayList<HashMap<String, Object>> groups, ArrayList<Integer> adminOrgPositions) {
		this.group = groups;
		mContext = context;
        this.adminOrgPositions = adminOrgPositions;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return group.size();
	}

	@Override
	public Object getItem(int position) {
		return group.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clearAdapter() {
		// Empties the list the caller passed in; nothing here tells the list view to redraw.
		group.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_layout_groups, parent,
					false);
		}
		TextView orgName = (TextView) convertView.findViewById(R.id.OrgName);
        ImageView icon = (ImageView) convertView.findViewById(R.id.addButton);
        TextView adminText = (TextView) convertView.findViewById(R.id.admin);

        HashMap<String, Object> currentGroup = group.get(position);
        String title = (String) currentGroup.get("title");
        // The cast unboxes an Integer, so a missing "iconId" key throws NullPointerException and a
        // non-Integer value throws ClassCastException.
        int iconId = (int) currentGroup.get("iconId");

        Typeface roboto = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Bold.ttf");
		orgName.setTypeface(roboto);
		orgName.setTextColor(Color.BLACK);

		orgName.setText(title);

        // Ids 1 to 6 each pick a drawable; any other number, such as 0 or 7, falls back to the usa
        // drawable, the same one id 2 uses.
        if(iconId==1) {
            icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.column));
        }else if(iconId==2){
            icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.usa));
        } else if(iconId==3){
            icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cocktail));
        } else if(iconId==4){
            icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shirt));
        } else if(iconId==5){
            icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.flag));
        } else if(iconId==6){
            icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.crown));
        }
        else{
            icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.usa));
        }



       // contains boxes the position and compares by value, so position 3 matches a stored entry
       // of 3.
       if(adminOrgPositions.contains(position)){
        adminText.setText("You are an admin");
       } else {
        adminText.setText("");
       }

		return convertView;
	}
}
