/*
 * Lists group members from maps that hold "name" and "username" strings, and calls a member when
 * their row's phone icon is tapped. The "username" value is shown on the row and is also put after
 * "tel:" as the number to call. The adapter keeps the caller's list, so clearAdapter empties that
 * list too.
 */
package com.velvilor.organizationdd.BaseAdapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilor.organizationdd.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Listview_GroupList_Layout extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> groupUsers;
	private Context mContext;
	LayoutInflater inflater;


	public Listview_GroupList_Layout(Context context,
			ArrayList<HashMap<String, Object>> groupUsers) {
		this.groupUsers = groupUsers;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return groupUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return groupUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void clearAdapter() {
		// Empties the caller's list; no notifyDataSetChanged is sent from here.
		groupUsers.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_layout, parent,
					false);
		}
		TextView groupName = (TextView) convertView.findViewById(R.id.groupName);
		TextView groupNumber = (TextView) convertView.findViewById(R.id.groupNumber);
		ImageView phone = (ImageView) convertView.findViewById(R.id.phoneIcon);


		groupName.setText((String) groupUsers.get(position).get("name"));
		groupNumber.setText((String) groupUsers.get(position).get("username"));




		// Set again on every getView call, so a recycled row's icon calls the member now at this
		// position, not the one the row showed before.
		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL starts the call straight away, without the dialer screen. Android
				// requires the CALL_PHONE permission for it, and startActivity throws
				// SecurityException when that permission is missing.
				Intent intent = new Intent(Intent.ACTION_CALL);
				// The list is read when the icon is tapped, so if the list has changed since the
				// row was drawn, the call goes to whoever is at that position by then.
				intent.setData(Uri.parse("tel:"+groupUsers.get(position).get("username")));
				// FLAG_ACTIVITY_NEW_TASK lets the start succeed even when mContext is not an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}


}
