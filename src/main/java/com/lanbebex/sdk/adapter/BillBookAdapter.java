/*
 * Binds a list of order records to list rows, showing game name, order number, time and amount.
 * One of two status images is shown, chosen by a display type that callers pass together with the
 * list through setData. getCount reports zero until a list is set. getView reuses rows through a
 * ViewHolder kept in each view's tag, so child views are looked up only when a row is first
 * inflated.
 */
package com.lanbebex.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbebex.sdk.Util.MessageOrderData;
import com.lanbebex.sdk.Util.ResId;

import java.util.List;

/**
 * 账单中心的账单列表Adapter
 *
 */
public class BillBookAdapter extends BaseAdapter{
    
    private List<MessageOrderData> listOrderMessage;
    /**
     * Display mode for every row: 1 shows the record image and hides the recharge image, 2 does
     * the reverse, and any other value leaves both images as the inflated or recycled row already
     * had them.
     */
    private int type =1;

    public BillBookAdapter(){

    }

    /**
     * 设置Adapter数据源
     * @param list
     * @param type
     */
    public void setData(List<MessageOrderData> list,int type){
        // Only the references are stored and no notifyDataSetChanged is issued here, so rows
        // already on screen refresh only when the caller notifies the adapter.
        this.listOrderMessage = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return listOrderMessage!=null?listOrderMessage.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Position is used directly as the list index, so it must fall within 0 to getCount()-1.
        return listOrderMessage.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means no recycled row is available, so the layout is inflated and its child
        // views are cached in a new holder stored as the view's tag.
        if(view==null){
            holder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(ResId.getResId("layout", "lanbebex_billbook_adapter"),null);
            //订单游戏名称
            holder.billbook_game_name = (TextView) view.findViewById(ResId.getResId("id", "billbook_game_name"));
            //订单编号
            holder.billbook_order_id = (TextView) view.findViewById(ResId.getResId("id", "billbook_order_id"));
            //订单日期
            holder.billbook_order_time = (TextView) view.findViewById(ResId.getResId("id", "billbook_order_time"));
            //订单金额
            holder.billbook_money = (TextView) view.findViewById(ResId.getResId("id", "billbook_money"));
            //图片状态
            holder.billbook_recored_image = (ImageView) view.findViewById(ResId.getResId("id", "billbook_recored_image"));
            holder.billbook_recharge_image = (ImageView) view.findViewById(ResId.getResId("id", "billbook_recharge_image"));
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        // Both visibilities are set in each branch because a recycled row may still carry the
        // settings of the other mode.
        if(type ==1){
            holder.billbook_recored_image.setVisibility(View.VISIBLE);
            holder.billbook_recharge_image.setVisibility(View.GONE);
        }
        else if(type==2){
            holder.billbook_recored_image.setVisibility(View.GONE);
            holder.billbook_recharge_image.setVisibility(View.VISIBLE);
        }
        holder.billbook_game_name.setText(listOrderMessage.get(position).getGameName());
        holder.billbook_order_id.setText("订单编号:"+listOrderMessage.get(position).getOrderID());
        holder.billbook_order_time.setText(listOrderMessage.get(position).getOrderTime());
        // The amount is concatenated as is with the yuan suffix, so a money value of 6 shows as
        // "6元".
        holder.billbook_money.setText(listOrderMessage.get(position).getMoney()+"元");
        return view;
    }
    private static class ViewHolder{

        //游戏名
        private TextView billbook_game_name;
        //订单编号
        private TextView billbook_order_id;
        //订单时间
        private TextView billbook_order_time;
        //订单金额
        private TextView billbook_money;

        private ImageView billbook_recored_image;
        private ImageView billbook_recharge_image;

    }

}
