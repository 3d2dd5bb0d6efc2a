/*
 * Feeds a list of notice titles in which one row is marked as selected. Each row's background is
 * chosen from three things: the screen orientation, whether it is the marked row, and whether it
 * is the first row or flagged hot. setSelectionPostion records the marked row and makes the list
 * rebind, so getView redraws every visible row. In portrait each row is also given its layout size
 * here; in landscape only the background and text change.
 */
package com.lanbebex.sdk.adapter;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.MessageNaticaData;
import com.lanbebex.sdk.Util.ResId;

import java.util.List;

public class NoticeLeftTitleAdapter extends BaseAdapter {

	private List<MessageNaticaData> naticaDataList;
	/**
	 * Index of the marked row. It starts at 0, so the first row counts as selected until
	 * setSelectionPostion is called.
	 */
	private int secetionPosition;

	public void setData(List<MessageNaticaData> naticaDataList) {
		this.naticaDataList = naticaDataList;
	}

	@Override
	public int getCount() {
		return naticaDataList != null ? naticaDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return naticaDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					ResId.getResId("layout", "lanbebex_notice_title_adapter"),
					null);
			holder.left_title = (TextView) convertView.findViewById(ResId
					.getResId("id", "left_title"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageNaticaData messageNaticaData = naticaDataList.get(position);
		// is_hot is compared with "1". Any other value takes the plain, non-hot background.
		String hot = messageNaticaData.getIs_hot();
		// 获取当前方向
		int ori = parent.getResources().getConfiguration().orientation;

		// Each orientation branch sets a background for every row. This matters because a recycled
		// view would otherwise keep the background of the row it showed before. An orientation
		// that is neither landscape nor portrait leaves that old background in place.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			// landscape

			if (secetionPosition == position) {
				// Position 0 takes the "new" drawable whatever its hot flag, and later rows choose
				// by hot. For example, in landscape with the selection at 2, row 2 with is_hot "1"
				// gets lanbebex_hot_yellow_notication_bg, while row 0 gets
				// lanbebex_new_yellow_sel_notication_bg.
				if (position == 0) {
					holder.left_title.setBackgroundResource(ResId.getResId(
							"drawable", "lanbebex_new_yellow_notication_bg"));
				} else if (hot.equals("1")) {
					holder.left_title.setBackgroundResource(ResId.getResId(
							"drawable", "lanbebex_hot_yellow_notication_bg"));
				} else if (!hot.equals("1")) {
					holder.left_title.setBackgroundResource(ResId.getResId(
							"drawable", "lanbebex_nohotornew_bg"));
				}
			} else {
				if (position == 0) {
					holder.left_title.setBackgroundResource(ResId.getResId(
							"drawable",
							"lanbebex_new_yellow_sel_notication_bg"));
				} else if (hot.equals("1")) {
					holder.left_title.setBackgroundResource(ResId.getResId(
							"drawable",
							"lanbebex_hot_yellow_sel_notication_bg"));
				} else if (!hot.equals("1")) {
					holder.left_title.setBackgroundResource(ResId.getResId(
							"drawable", "lanbebex_nohotornew_nosel_bg"));
				}
			}

		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			// portrait
			if (secetionPosition == position) {
				if (position == 0) {
					holder.left_title.setBackgroundResource(ResId.getResId(
							"drawable", "lanbebex_portrait_new_yell_notica_bg"));
				} else if (hot.equals("1")) {
					holder.left_title.setBackgroundResource(ResId.getResId(
							"drawable", "lanbebex_portrait_hot_yellnotiva_bg_"));
				} else if (!hot.equals("1")) {
					holder.left_title.setBackgroundResource(ResId.getResId(
							"drawable", "lanbebex_portrait_nohotornew_bg"));
				}
			} else {
				if (position == 0) {
					holder.left_title.setBackgroundResource(ResId.getResId(
							"drawable",
							"lanbebex_portrait_new_yell_selnotica_bg"));
				} else if (hot.equals("1")) {
					holder.left_title.setBackgroundResource(ResId.getResId(
							"drawable", "lanbebex_portrait_hot_yellsel_notica_bg"));
				} else if (!hot.equals("1")) {
					holder.left_title.setBackgroundResource(ResId.getResId(
							"drawable", "lanbebex_portrait_nohotornew_nosel_bg"));
				}
			}
			// Only portrait rows get this size: wrap-content width and 48dp height, with the
			// remaining dp values passed through as given.
			LTUtil.createLinearTextTitleSize(
					holder.left_title,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					LTUtil.dip2px(parent.getContext(), 48),
					LTUtil.dip2px(parent.getContext(), 7),
					LTUtil.dip2px(parent.getContext(), 5),
					LTUtil.dip2px(parent.getContext(), 6),
					LTUtil.dip2px(parent.getContext(), 6),
					0);
		}
		holder.left_title.setText(messageNaticaData.getTitle());
		return convertView;
	}

	private static class ViewHolder {
		private TextView left_title;
	}

	/**
	 * notifyDataSetChanged makes all visible rows rebind, so both the old and the new marked row
	 * change background.
	 */
	public void setSelectionPostion(int position) {
		this.secetionPosition = position;
		notifyDataSetChanged();
	}
}
