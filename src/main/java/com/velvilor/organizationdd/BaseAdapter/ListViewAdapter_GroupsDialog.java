/*
 * Shows organizations as checkable rows and records the checked ones as a list of their "_id"
 * strings, which callers read through getSelectedObjects. Each getView call puts a new checkbox
 * listener in place and then restores the checked state from that list. Because of this, checks
 * survive row recycling. Each row also gets a title and an icon picked from an "iconId" number.
 */
package com.velvilor.organizationdd.BaseAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilor.organizationdd.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter_GroupsDialog extends BaseAdapter {


	Context mContext;
	LayoutInflater inflater;

	private ArrayList<HashMap<String, Object>> group;
	/**
	 * This list, not the checkbox views, decides which rows show as checked.
	 */
	ArrayList<String> selectedStrings;


	public ListViewAdapter_GroupsDialog(Context context,
			ArrayList<HashMap<String, Object>> groups) {
		this.group = groups;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		selectedStrings = new ArrayList<String>();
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
		// selectedStrings is left as it is, so ids of rows cleared here stay in the selection.
		group.clear();
	}

	/**
	 * Returns the live list, not a copy. A row's id is in it once while the row is checked.
	 */
	public ArrayList<String> getSelectedObjects() {
		return selectedStrings;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_withcheckbox, parent,
					false);
		}
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
		// This listener has to be set before setChecked below. A recycled view still holds the
		// previous row's listener, and setChecked would fire that listener and change the previous
		// row's selection.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Removing first keeps each id in the list at most once: two checks add it once,
				// and an uncheck removes it.
				selectedStrings.remove(group.get(position).get("_id"));
				if(isChecked){
					selectedStrings.add((String) group.get(position).get("_id"));
				}
			}
		});
		// setChecked fires the listener only when the state changes. The listener then writes back
		// the state it read from the list, so the list ends unchanged.
		checkBox.setChecked(selectedStrings.contains(group.get(position).get("_id")));
		TextView orgName = (TextView) convertView.findViewById(R.id.OrgName);
		ImageView icon = (ImageView) convertView.findViewById(R.id.addButton);



		Typeface roboto = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Bold.ttf");
		orgName.setTypeface(roboto);

		orgName.setText((String) group.get(position).get("title"));

        // A missing "iconId" key throws NullPointerException when it is unboxed.
        int iconId = (int) group.get(position).get("iconId");

        // Any number outside 1 to 6 falls back to the usa drawable.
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
		return convertView;
	}


	public class lisInfo{
		private boolean chkBoxStatus;

		public boolean isChkBoxStatus() {
			return chkBoxStatus;
		}

		public void setChkBoxStatus(boolean chkBoxStatus) {
			this.chkBoxStatus = chkBoxStatus;
		}
	}

}
