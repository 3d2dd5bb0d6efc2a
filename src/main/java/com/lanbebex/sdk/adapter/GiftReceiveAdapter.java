/*
 * Binds gift-package records to rows showing the package name, description, game icon and a status
 * image, and passes taps on that image to a registered callback. setData also calls
 * notifyDataSetChanged, so replacing the list redraws the visible rows right away. The callback
 * gets the tapped item's status, its code URL and the status ImageView, so the caller can act on
 * the state and change the image.
 */
package com.lanbebex.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.sdk.Util.MessageGiftReceiveData;
import com.lanbebex.sdk.Util.ResId;

import java.util.List;

/**
 * 游戏中心->礼包管理->已领取的礼包列表
 *
 */
public class GiftReceiveAdapter extends BaseAdapter {

    private List<MessageGiftReceiveData> listGiftReceiveMessage;

    public GiftReceiveAdapter(){

    }

    /**
     * 设置Adapter数据源
     * @param list
     */
    public void setData(List<MessageGiftReceiveData> list){
        this.listGiftReceiveMessage = list;
        // The refresh runs after the reference is stored, so getCount and getView already see the
        // new list.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listGiftReceiveMessage!=null?listGiftReceiveMessage.size():0;
    }

    @Override
    public Object getItem(int position) {
        return listGiftReceiveMessage.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if(view==null){
            holder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(ResId.getResId("layout", "lanbebex_gift_receive_adapter"),null);
            //游戏名
            holder.gift_receive_game_title = (TextView) view.findViewById(ResId.getResId("id", "gift_receive_game_title"));
            //礼包内容
            holder.gift_receive_game_content = (TextView) view.findViewById(ResId.getResId("id", "gift_receive_game_content"));
            //游戏图标
            holder.gift_receive_game_icon = (ImageView) view.findViewById(ResId.getResId("id", "gift_receive_game_icon"));
            //领取图标
            holder.gift_receive_status_image = (ImageView) view.findViewById(ResId.getResId("id", "gift_receive_status_image"));

            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        final MessageGiftReceiveData msg = listGiftReceiveMessage.get(position);

        /**
         * 游戏名称
         */
        holder.gift_receive_game_title.setText(msg.getGiftPackageName());
        /**
         * 游戏内容
         */
        holder.gift_receive_game_content.setText(msg.getGiftDesc());

        /**
         * 游戏图片
         */
        Glide.with(viewGroup.getContext()).load(msg.getGame_icon()).into(holder.gift_receive_game_icon);

        /**
         * 领取状态
         */
        final int status = msg.getStatus();
        // Only 0 and 1 pick an image; any other status leaves whatever image the inflated or
        // recycled row already had.
        if(status == 0){
            //未领取
            holder.gift_receive_status_image.setImageResource(ResId.getResId("drawable", "lanbebex_receive_giftbag"));
        }else if(status == 1){
            //已领取
            holder.gift_receive_status_image.setImageResource(ResId.getResId("drawable", "lanbebex_see_giftbag"));
        }

        // status and giftCodeUrl are final locals, so the listener built for this bind reports
        // this item's values.
        final String giftCodeUrl = msg.getGiftCodeUrl();
        // The copy is needed because holder is assigned more than once above and so is not
        // effectively final, which an anonymous class requires for any local it captures.
        final ViewHolder finalHolder = holder;
        // The listener is replaced on each bind, so a recycled row never reports the item it
        // showed before.
        holder.gift_receive_status_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mListener has to be registered through setOnInnerItemOnClickListener before the
                // first tap.
                mListener.itemClick(status,giftCodeUrl, finalHolder.gift_receive_status_image);
            }
        });
        return view;
    }
    private static class ViewHolder{
        //游戏图标
        private ImageView gift_receive_game_icon ;
        //游戏名称
        private TextView gift_receive_game_title ;
        //游戏内容
        private TextView gift_receive_game_content ;
        //礼包(领取、查看图标)
        private ImageView gift_receive_status_image ;
    }

    //=======监听=====
    /**
     * 领取、查看图标的点击监听
     */
    private InnerItemOnclickListener mListener ;

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener){
        this.mListener = listener ;
    }
    public interface InnerItemOnclickListener{
        public void itemClick(int status, String url, ImageView imageView);
    }

}
