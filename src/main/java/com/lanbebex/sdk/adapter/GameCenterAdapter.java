/*
 * Binds game-center entries to rows showing icon, title, game type with file size in megabytes,
 * description, an optional hot label and a download button. Each bind also hands the row's
 * download TextView to its data item, so the item that last bound a row holds that row's view.
 * Taps on the download button are passed, with the item's apk URL, to the listener registered
 * through setOnItemOnClickDownLoadListener, which has to be set before any row is tapped. Icons
 * are loaded with Glide.
 */
package com.lanbebex.sdk.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.sdk.Util.MessageGameCenterData;
import com.lanbebex.sdk.Util.ResId;

import java.math.BigDecimal;
import java.util.List;

public class GameCenterAdapter extends BaseAdapter {

    private List<MessageGameCenterData> listGameCenterMessage;
    /**
     * Overwritten with the parent's context on each getView call.
     */
    private Context mContext;

    public GameCenterAdapter() {

    }

    /**
     * 设置Adapter数据源
     */
    public void setData(List<MessageGameCenterData> listGameCenterMessage) {
        this.listGameCenterMessage = listGameCenterMessage;
    }

    @Override
    public int getCount() {
        return listGameCenterMessage != null ? listGameCenterMessage.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listGameCenterMessage.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final MessageGameCenterData data = listGameCenterMessage.get(position);
        mContext = viewGroup.getContext();
        MYViewHolder holder;
        if (view == null) {
            holder = new MYViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(ResId.getResId("layout", "lanbebex_game_center_adapter"),null);
            holder.game_center_title = (TextView) view.findViewById(ResId.getResId("id", "game_center_title"));
            holder.game_size_type = (TextView) view.findViewById(ResId.getResId("id", "game_size_type"));
            holder.game_center_desc = (TextView) view.findViewById(ResId.getResId("id", "game_center_desc"));
            holder.game_center_download = (TextView) view.findViewById(ResId.getResId("id", "game_center_download"));
            holder.game_center_icon = (ImageView) view.findViewById(ResId.getResId("id", "game_center_icon"));
            holder.game_center_hot_label = (ImageView) view.findViewById(ResId.getResId("id", "game_center_hot_label"));
            view.setTag(holder);
        } else {
            holder = (MYViewHolder) view.getTag();
        }
        // Each bound item, in a new or a recycled row, is handed that row's download TextView.
        data.setTextView(holder.game_center_download);

        //设置游戏名称
        holder.game_center_title.setText(data.getGame_title());
        //返回String形以bytes为单位
        String gameSize = data.getGame_size();
        // The size string has to parse as a number of bytes, because Double.valueOf throws
        // NumberFormatException otherwise.
        double game_size_dou = Double.valueOf(gameSize);
        /**
         * 1M = 1024 * 1024 byte
         */
        double game_size_mb = game_size_dou/(1024 * 1024);
        // Worked example: 5,242,880 bytes divided by 1,048,576 is 5.0 MB, and 1,500,000 bytes is
        // about 1.4305, which rounds half-up to 1.43 at two decimal places.
        BigDecimal bigDecimal = new BigDecimal(game_size_mb);
        BigDecimal bigDecimal1 = bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP);
        // Converting back to double drops trailing zeros, so a rounded 5.00 is printed as "5.0MB".
        double game_size_shuzhi = bigDecimal1.doubleValue();
        //设置游戏类型
        holder.game_size_type.setText(data.getGame_type()+"  "+game_size_shuzhi+"MB");
        //设置游戏介绍
        holder.game_center_desc.setText(data.getGame_desc());

              data.getIsFinish();
              String hot_tag= data.getHot_tag();
              Log.e("hot_tag",hot_tag);

              // Only the exact string "hot" shows the label, and every other value hides it, which
              // also clears the label on a recycled row.
              if ("hot".equals(hot_tag)){
                     holder.game_center_hot_label.setVisibility(View.VISIBLE);
              } else {
                  holder.game_center_hot_label.setVisibility(View.GONE);
              }

        //设置游戏图片: 通过第三方的框架Glide框架
        Glide.with(viewGroup.getContext()).load(data.getGame_icon()).into(holder.game_center_icon);

        final String gameApk_url = data.getGameApk_url();

        // A new listener is attached on each bind, so a recycled button reports the URL of the
        // item it now shows and not the one it was first built for.
        holder.game_center_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mListener.itemClickDownLoad(view,gameApk_url );
            }
        });

        return view;
    }

    private static class MYViewHolder {
        //游戏图片
        private ImageView game_center_icon;
        // 最热
        private ImageView game_center_hot_label;
        //游戏名称
        private TextView game_center_title;
        //游戏介绍
        private TextView game_center_desc;
        //游戏下载
        private TextView game_center_download;
        //组合类型、游戏大小
        private TextView game_size_type;
    }


    /**
     * 下载按钮监听
     */
    private ItemOnclickDownLoadListener mListener;

    /**
     * Download callback that receives the tapped view and the game's apk URL.
     */
    public interface ItemOnclickDownLoadListener {
        void itemClickDownLoad(View view, String gameUrl);
    }
    public void setOnItemOnClickDownLoadListener(ItemOnclickDownLoadListener listener){
        this.mListener = listener;
    }

}
