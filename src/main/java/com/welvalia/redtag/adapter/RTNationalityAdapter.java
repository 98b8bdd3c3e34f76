/*
 * Supplies a spinner with nationality entries, showing each one's Arabic title when the saved
 * language preference is Arabic and its default title otherwise. The closed spinner view reuses
 * recycled rows through a ViewHolder kept in the view tag, while each drop-down row is inflated
 * fresh, drawn in black and given a click handler. A click passes the chosen nationality back to
 * whichever of the register activity or edit-profile fragment was supplied, trying the activity
 * first.
 */
package com.welvalia.redtag.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTRegisterActivity;
import com.welvalia.redtag.api.response.RTNationalityResponse;
import com.welvalia.redtag.fragments.RTEditProfileFragment;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import java.util.List;

public class RTNationalityAdapter extends ArrayAdapter<RTNationalityResponse.RTNationality> {
	private Context context;
	private LayoutInflater mInflater;
	private List<RTNationalityResponse.RTNationality> nationalityList;
	private RTRegisterActivity rtRegisterActivity;
	private RTEditProfileFragment rtEditProfileFragment;

	/**
	 * Either rtRegisterActivity or rtEditProfileFragment may be null; the click handler in
	 * getDropDownView checks the activity first, so passing both sends selections only to the
	 * activity.
	 */
	public RTNationalityAdapter(Context context, int textViewResourceId,
								List<RTNationalityResponse.RTNationality> nationalityList, RTRegisterActivity rtRegisterActivity, RTEditProfileFragment rtEditProfileFragment) {
		super(context, textViewResourceId, nationalityList);
		this.context = context;
		this.nationalityList = nationalityList;
		mInflater = LayoutInflater.from(context);
		this.rtEditProfileFragment = rtEditProfileFragment;
		this.rtRegisterActivity = rtRegisterActivity;
	}

	static class ViewHolder {
		TextView country;

		public ViewHolder(View convertView) {
			country = (TextView) convertView.findViewById(R.id.country_text);
		}
	}

	@Override
	public int getCount() {
		return nationalityList.size();
	}

	@Override
	public RTNationalityResponse.RTNationality getItem(int position) {
		return nationalityList.get(position);
	}

	/**
	 * Ids are just positions, so an entry's id shifts whenever the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder stored as the tag; otherwise the tag set here is read back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spinner_item, null);
			holder = new ViewHolder(convertView);
			holder.country = (TextView) convertView
					.findViewById(R.id.country_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null language falls back to getTitle; any value equal to "Arabic" ignoring case, such
		// as "arabic", picks getTitleAr; every other value, such as "English", uses getTitle.
		final String displayValue = RTPreferenceUtils.getLanguage(context) == null ? nationalityList.get(position).getTitle()
				:RTPreferenceUtils.getLanguage(context).equalsIgnoreCase("Arabic") ? nationalityList.get(position).getTitleAr()
				: nationalityList.get(position).getTitle();
		holder.country.setText(displayValue);
		return convertView;
	}

	@Override
	public View getDropDownView(final int position, View convertView, ViewGroup parent) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item, parent, false);
		TextView country_text = (TextView)itemView.findViewById(R.id.country_text);
		country_text.setTextColor(Color.BLACK);
		final String displayValue =RTPreferenceUtils.getLanguage(context) == null ? nationalityList.get(position).getTitle()
				:RTPreferenceUtils.getLanguage(context).equalsIgnoreCase("Arabic") ? nationalityList.get(position).getTitleAr()
				: nationalityList.get(position).getTitle();
		country_text.setText(displayValue);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rtRegisterActivity!= null)
					rtRegisterActivity.setNationalityData(nationalityList.get(position));
				else if( rtEditProfileFragment!= null)
					rtEditProfileFragment.setNationalityData(nationalityList.get(position));
			}
		});
		return country_text;

	}
}
