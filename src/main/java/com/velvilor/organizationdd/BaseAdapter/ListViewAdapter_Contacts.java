/*
 * Supplies rows for a contact list that can be narrowed by a name search and that marks contacts
 * whose ids are in a shared selection list. The constructor points both the full list and the
 * visible list at the caller's array. getCount, getItem and getView read only the visible list.
 * The filter replaces that list with a new list of matches, or sets it back to the full list. Both
 * the visible list and the selection list are static, so all instances of this adapter share them;
 * this class only reads the selection.
 */
package com.velvilor.organizationdd.BaseAdapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.velvilor.organizationdd.ContactInfo;
import com.velvilor.organizationdd.R;

import java.util.ArrayList;

public class ListViewAdapter_Contacts extends ArrayAdapter<ContactInfo> implements Filterable {

	private Context mContext;
	private LayoutInflater inflater;
	public ArrayList<ContactInfo> contacts;
	/**
	 * Static, so building any new adapter replaces it for every instance, and publishResults
	 * replaces it after each filter run.
	 */
	public static ArrayList<ContactInfo> filteredContacts;
    /**
     * A contact whose id is in this list gets the pressed background, a bold font and white text;
     * this class never adds to it or removes from it.
     */
    public static ArrayList<String> selectedIds = new ArrayList<String>();

	public ListViewAdapter_Contacts(Context context, ArrayList<ContactInfo> contacts_array) {
		super(context, R.layout.listview_contacts, R.id.name, contacts_array);
		mContext = context;
		contacts = contacts_array;
        // Starts as the same list object as contacts, so until a filter runs, both fields refer to
        // one list.
        filteredContacts = contacts_array;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return filteredContacts.size();
	}



	@Override
	public ContactInfo getItem(int position) {
		return filteredContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the index in the filtered list, so after filtering, the same contact can get a
		// different id.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_contacts, parent,
					false);
		}
		// A recycled row still has the previous contact's colors, so the background, font and text
		// color are all set again on every call.
		convertView.setBackgroundColor(mContext.getResources().getColor(selectedIds.contains(filteredContacts.get(position).getId())?R.color.pressed_color:R.color.default_color));
		String currentName = filteredContacts.get(position).getDisplayName();

        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"Roboto-Regular.ttf");
        Typeface typefaceBold = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Bold.ttf");

		TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView initials = (TextView) convertView.findViewById(R.id.initials);


		name.setTypeface(selectedIds.contains(filteredContacts.get(position).getId())?typefaceBold:typeface);
        name.setTextColor(selectedIds.contains(filteredContacts.get(position).getId())?Color.WHITE:Color.BLACK);

		name.setText(currentName);

        String contactInitial = "";
        // Initials come from the first letters of the words: "Ann Lee" gives "AL"; three words use
        // first and last, "Mary Ann Smith" gives "MS". Four or more words, or an empty name, leave
        // them empty.
        String[] words = currentName.trim().split("\\s+");
        // Trimming before the split stops a leading space from making an empty first word; an
        // all-blank name splits into one empty word, which the isEmpty check skips.
        if(words.length == 1 && !words[0].isEmpty()) {
            contactInitial = words[0].substring(0, 1);
        }else if (words.length == 2) {
            contactInitial = words[0].substring(0, 1)+words[1].substring(0, 1);
        }else if (words.length == 3) {
            contactInitial = words[0].substring(0, 1)+words[2].substring(0, 1);
        }
        initials.setText(contactInitial);
        initials.setTypeface(typefaceBold);

		return convertView;
	}

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                // A null or empty query returns the full list itself instead of looping over it.
                if (charSequence != null && charSequence.length() != 0) {

                    ArrayList<ContactInfo> filterResultsData = new ArrayList<ContactInfo>();
                    for (ContactInfo data : contacts) {
                        // The match is a case-insensitive substring test: the query "an" matches
                        // "Ann Lee", because "ANN LEE" contains "AN".
                        if (data.getDisplayName().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                            filterResultsData.add(data);
                        }
                    }
                    results.values = filterResultsData;
                    results.count = filterResultsData.size();
                } else {
                    results.values = contacts;
                    results.count = contacts.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread after performFiltering has finished; for an empty query
                // this sets filteredContacts back to the same object as contacts.
                filteredContacts = (ArrayList<ContactInfo>)filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
