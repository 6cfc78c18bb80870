/*
 * Binds a list of saved session records to list rows: each row shows the name, location, formatted
 * speed with its unit, the date part of the session date, and a map thumbnail. getView reuses
 * recycled rows through a ViewHolder stored as the view tag, so the findViewById lookups run once
 * per inflated row rather than on every bind. All rows share one ImageLoader, built once in the
 * constructor, to fetch their thumbnails.
 */
package com.welroro.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welroro.library.R;
import com.welroro.library.data.SessionModel;
import com.welroro.library.lazyload.ImageLoader;
import com.welroro.library.util.UnitSystem;

import java.util.ArrayList;

public class SessionListAdapter extends ArrayAdapter<SessionModel> {
	private LayoutInflater m_Inflater = null;
	/**
	 * Same list instance handed to the ArrayAdapter superclass; getView reads rows from it by
	 * position, so both sides see the same contents.
	 */
	private ArrayList<SessionModel> mSessionList = null;
	private ImageLoader m_ThumbnailImageLoader;

	public SessionListAdapter(Context context, int textViewResourceId,
			ArrayList<SessionModel> mSessionList) {
		super(context, textViewResourceId, mSessionList);
		m_Inflater = LayoutInflater.from(context);
		this.mSessionList = mSessionList;
		this.m_ThumbnailImageLoader = new ImageLoader(context);

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View m_View = convertView;
		ViewHolder mViewHolder;
		if (m_View == null) {
			mViewHolder = new ViewHolder();
			// Inflated with no parent, so the layout_* attributes on the row layout's root are not
			// applied.
			m_View = m_Inflater.inflate(R.layout.list_item_session, null);
			mViewHolder.tv_sessionName = (TextView) m_View
					.findViewById(R.id.tv_session_name);
			mViewHolder.tv_sessionLocation = (TextView) m_View
					.findViewById(R.id.tv_location);
			mViewHolder.tv_sessionSpeed = (TextView) m_View
					.findViewById(R.id.tv_speed);
			mViewHolder.tv_sessionUnit = (TextView) m_View
					.findViewById(R.id.tv_unit);
			mViewHolder.tv_sessionDate = (TextView) m_View
					.findViewById(R.id.tv_date);
			mViewHolder.iv_MapThumb = (ImageView) m_View
					.findViewById(R.id.iv_thumb);
			m_View.setTag(mViewHolder);
		} else {
			// A recycled row already carries its holder from the branch above; every field is set
			// again below on each bind so no text from the previous row stays visible.
			mViewHolder = (ViewHolder) m_View.getTag();
		}
		mViewHolder.tv_sessionName.setText(mSessionList.get(position)
				.getSessionName());
		mViewHolder.tv_sessionLocation.setText(mSessionList.get(position)
				.getSessionLocation());
		mViewHolder.tv_sessionSpeed.setText(UnitSystem
				.getSpeedFormated(mSessionList.get(position).getSessionSpeed()));
		mViewHolder.tv_sessionUnit.setText(mSessionList.get(position)
				.getSpeedUnit());
		// Keeps only the text before the first space, so a date-and-time value shows just its date
		// part; a value with no space is shown whole.
		mViewHolder.tv_sessionDate.setText(mSessionList.get(position)
				.getSessionDate().split(" ")[0]);

		// Builds the thumbnail name from the session id, e.g. id 42 gives session_42.jpg, and
		// hands it to the shared loader together with the row's ImageView and the default map icon
		// resource.
		m_ThumbnailImageLoader.DisplayImage("session_"
				+ mSessionList.get(position).getSessionId() + ".jpg",
				mViewHolder.iv_MapThumb, R.drawable.default_map_icon);

		return m_View;
	}

	public class ViewHolder {
		public TextView tv_sessionName = null;
		public TextView tv_sessionLocation = null;
		public TextView tv_sessionSpeed = null;
		public TextView tv_sessionUnit = null;
		public TextView tv_sessionDate = null;
		public ImageView iv_MapThumb = null;

	}
}
