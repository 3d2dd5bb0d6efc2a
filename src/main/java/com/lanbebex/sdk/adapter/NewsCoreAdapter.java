/*
 * Feeds a list view with rows that each show one message's title and content. setData swaps in the
 * backing list and getCount reports its size. getView inflates a row only when no recycled view is
 * offered, caches its three child views in a ViewHolder kept as the view's tag, then resizes and
 * fills them for the requested position.
 */
package com.lanbebex.sdk.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.MessageData;
import com.lanbebex.sdk.Util.ResId;

import java.util.ArrayList;
import java.util.List;

public class NewsCoreAdapter extends BaseAdapter {

	private List<MessageData> listMessage = new ArrayList<MessageData>();

	/**
	 * Keeps the caller's list reference, not a copy, and does not notify observers, so call
	 * notifyDataSetChanged afterwards for the rows to refresh. A null list shows zero rows.
	 */
	public void setData(List<MessageData> listMessage) {
		this.listMessage = listMessage;
	}

	@Override
	public int getCount() {
		Log.e("listMessage.size()", (listMessage != null ? listMessage.size() : 0) + "");
		return listMessage != null ? listMessage.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listMessage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh view is inflated and searched for its children. A recycled view brings its
		// holder back through getTag, so the lookups run once per view.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(parent.getContext()).inflate(
					ResId.getResId("layout", "lanbebex_news_core_adapter"), null);

			holder.titleTextView = (TextView) view
					.findViewById(ResId.getResId("id", "news_core_title"));
			holder.contentTextView = (TextView) view
					.findViewById(ResId.getResId("id", "news_core_content"));
			holder.contentImage = (ImageView) view.findViewById(ResId.getResId(
					"id", "adapter_newscore_image"));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Sizes are applied on every bind, not only on inflation, so recycled rows get the same
		// 46dp square image. The content text differs from the title only in size 18 against 20,
		// and in a 30dp value where the title passes 0.
		int width = LTUtil.dip2px(parent.getContext(), 46);
		LTUtil.createImageSize(holder.contentImage, width, width,
				LTUtil.dip2px(parent.getContext(), 10), 0, 0,
				LTUtil.dip2px(parent.getContext(), 10));

		LTUtil.createRelativeTextTitleSize(holder.titleTextView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 20, 0,
				LTUtil.dip2px(parent.getContext(), 50), 0, 0);

		LTUtil.createRelativeTextTitleSize(holder.contentTextView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 18,
				LTUtil.dip2px(parent.getContext(), 30),
				LTUtil.dip2px(parent.getContext(), 50), 0, 0);

		holder.titleTextView.setText(listMessage.get(position).getTitle());
		holder.contentTextView.setText(listMessage.get(position).getContent());
		Log.e(
				"content",
				listMessage.get(position).getTitle() + "=="
						+ listMessage.get(position).getContent());
		return view;
	}

	private static class ViewHolder {

		private ImageView contentImage;

		private TextView titleTextView, contentTextView;
	}
}
