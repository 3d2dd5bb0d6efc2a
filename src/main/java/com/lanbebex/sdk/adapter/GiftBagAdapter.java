/*
 * Binds per-game gift records to rows showing the game name, an icon loaded with Glide and a
 * gift-count sentence styled in three spans. setData stores the list by reference without a
 * refresh, and rows are recycled through a ViewHolder held in the view's tag.
 */
package com.lanbebex.sdk.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.sdk.Util.MessageGiftNumberData;
import com.lanbebex.sdk.Util.ResId;

import java.util.List;

/**
 * 游戏中心::我领取的---》礼包管理的礼包列表
 *
 */
public class GiftBagAdapter extends BaseAdapter {

    private List<MessageGiftNumberData> listGiftMessage;

    public GiftBagAdapter(){

    }

    /**
     * 设置Adapter数据源
     * @param list
     */
    public void setData(List<MessageGiftNumberData> list){
        this.listGiftMessage = list;
    }

    @Override
    public int getCount() {
        return listGiftMessage!=null?listGiftMessage.size():0;
    }

    @Override
    public Object getItem(int position) {
        return listGiftMessage.get(position);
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
            view = LayoutInflater.from(viewGroup.getContext()).inflate(ResId.getResId("layout", "lanbebex_gift_bag_adapter"),null);
            //游戏名
            holder.gift_game_title = (TextView) view.findViewById(ResId.getResId("id", "gift_game_title"));
            //礼包个数
            holder.gift_game_number = (TextView) view.findViewById(ResId.getResId("id", "gift_game_number"));
            //游戏图标
            holder.gift_game_icon = (ImageView) view.findViewById(ResId.getResId("id", "gift_game_icon"));

            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }


        MessageGiftNumberData msg = listGiftMessage.get(position);
        /**
         * 游戏名称
         */
        holder.gift_game_title.setText(msg.getGame_name());
        /**
         * 游戏图标
         */
        Glide.with(viewGroup.getContext()).load(msg.getGame_icon()).into(holder.gift_game_icon);
        /**
         * 礼包个数
         */
        String Content = "共有 "+msg.getGame_number()+" 款礼包";
        // The spans depend on the fixed wrapper text: the first three characters "共有 " and the
        // last four " 款礼包" get the phone style, and everything between them, the count, gets
        // phoneStatus. For example, a count of 12 gives a 9-character string, and the middle span
        // runs from 3 to 5, covering exactly "12".
        SpannableString spannableString_desc = new SpannableString(Content);
        spannableString_desc.setSpan(new TextAppearanceSpan(viewGroup.getContext(), ResId.getResId("style", "phone")), 0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString_desc.setSpan(new TextAppearanceSpan(viewGroup.getContext(), ResId.getResId("style", "phoneStatus")), 3,Content.length()-4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString_desc.setSpan(new TextAppearanceSpan(viewGroup.getContext(), ResId.getResId("style", "phone")), Content.length()-4,Content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.gift_game_number.setText(spannableString_desc);

        return view;
    }

    private static class ViewHolder{
        //游戏名称
        private TextView gift_game_title ;
        //礼包个数
        private TextView gift_game_number ;
        //游戏图标
        private ImageView gift_game_icon ;
    }
}
