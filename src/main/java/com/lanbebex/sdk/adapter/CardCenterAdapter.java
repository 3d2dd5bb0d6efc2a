/*
 * Binds card-center entries to list rows showing a title, a game name and a validity range built
 * from the date parts of the start and end times. setData stores the list reference without
 * notifying the adapter. getView recycles rows through a ViewHolder held in the view's tag.
 */
package com.lanbebex.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbebex.sdk.Util.MessageCardCenterData;
import com.lanbebex.sdk.Util.ResId;

import java.util.List;

public class CardCenterAdapter extends BaseAdapter {

    private List<MessageCardCenterData> listCardCenterMessage;

    public CardCenterAdapter() {

    }

    public void setData(List<MessageCardCenterData> listCenterMessage) {
        this.listCardCenterMessage = listCenterMessage;
    }

    @Override
    public int getCount() {
        return listCardCenterMessage != null ? listCardCenterMessage.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listCardCenterMessage.get(position);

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
            // Passing the parent with attachToRoot false lets the row's layout params be resolved
            // against the list without adding the row to it here.
            view= LayoutInflater.from(viewGroup.getContext()).inflate(ResId.getResId("layout", "lanbebex_card_center_adapter"),viewGroup,false);
            holder.card_center_title = (TextView) view.findViewById(ResId.getResId("id", "card_center_title"));
            holder.card_center_time = (TextView) view.findViewById(ResId.getResId("id", "card_center_time"));
            holder.card_center_game_name = (TextView) view.findViewById(ResId.getResId("id", "card_center_game_name"));
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        MessageCardCenterData data = listCardCenterMessage.get(position);

        String start_time = data.getStartTime();
        String end_time = data.getEndTime();
        //拆分时间
        String strat = start_time.split(" ")[0];
        String end = end_time.split(" ")[0];

        // The two date parts are joined with a hyphen and no surrounding spaces, unlike the coupon
        // list, which puts spaces around its separator.
        holder.card_center_time.setText(strat+"-"+end);

        holder.card_center_game_name.setText(data.getGameName());

        holder.card_center_title.setText(data.getName());

        return view;
    }

    private static class ViewHolder{
        /**
         * 标题
         */
        private TextView card_center_title ;
        /**
         * 时间
         */
        private TextView card_center_time ;
        /**
         * 所属游戏
         */
        private TextView card_center_game_name ;

    }
}
