/*
 * Binds coupon records to selectable rows showing name, spending threshold and validity period,
 * and marks at most one row as chosen. selectedPosition starts at -1, so no row is marked until
 * selectedItemPosition stores a position and calls notifyDataSetChanged. That call reruns getView,
 * where each visible row compares its own position with the selection and swaps its check image.
 * Callers read the choice back through getSelectedPosition. setData stores the list without a
 * refresh.
 */
package com.lanbebex.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbebex.sdk.Util.MessageCardData;
import com.lanbebex.sdk.Util.ResId;

import java.util.List;

/**
 * 卡券中心 可用卡券 使用列表的adapter
 */
public class CardCouponAdapter extends BaseAdapter {

    private List<MessageCardData> listCardMessage;

    /**
     * -1 means nothing is selected; since no row position equals -1, every row then shows the
     * unchecked image.
     */
    private int selectedPosition = -1;	// 选中的位置

    public CardCouponAdapter(){

    }

    /**
     * 设置Adapter数据源
     * @param list
     */
    public void setData(List<MessageCardData> list){
        this.listCardMessage = list;
    }

    @Override
    public int getCount() {
        return listCardMessage!=null?listCardMessage.size():0;
    }

    @Override
    public Object getItem(int position) {
        return listCardMessage.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(ResId.getResId("layout", "lanbebex_card_coupons_adapter"),null);
            //卡券名称
            holder.text_card_coupons_name = (TextView) convertView.findViewById(ResId.getResId("id", "text_card_coupons_name"));
            //卡券条件
            holder.text_card_coupons_condition = (TextView) convertView.findViewById(ResId.getResId("id", "text_card_coupons_condition"));
            //卡券日期
            holder.text_use_cardcoupons_time = (TextView) convertView.findViewById(ResId.getResId("id", "text_use_cardcoupons_time"));
            //卡券图片
            holder.display_card_coupons_image = (ImageView) convertView.findViewById(ResId.getResId("id", "display_card_coupons_image"));
            //选择图片
            holder.display_card_coupons_checkstatus = (ImageView) convertView.findViewById(ResId.getResId("id", "display_card_coupons_checkstatus"));
            holder.sure_card_couponds_adapter = (ImageView) convertView.findViewById(ResId.getResId("id", "sure_card_couponds_adapter"));

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text_card_coupons_name.setText(listCardMessage.get(position).getCardName());
        // The threshold is placed between fixed text, so a condition of 100 reads "充值满 100 元可使用".
        holder.text_card_coupons_condition.setText("充值满 "+listCardMessage.get(position).getCardCondition()+" 元可使用" );
        String getCardStartTime = listCardMessage.get(position).getCardStartTime();
        String getCardEndTime = listCardMessage.get(position).getCardEndTime();
        // Each time keeps only the part before its first space, so the period shows the start and
        // end dates without clock times, separated by " - ".
        String[] split_getCardStartTime = getCardStartTime.split(" ");
        String[] split_getCardEndTime = getCardEndTime.split(" ");
        holder.text_use_cardcoupons_time.setText("使用期限:"+split_getCardStartTime[0]+" - "+split_getCardEndTime[0]);
        // The image is set in both branches because a recycled row may still show the check state
        // of the row it displayed before.
        if(position == selectedPosition) {
            holder.display_card_coupons_checkstatus.setImageResource(ResId.getResId("drawable","quatum_card_yes_check"));
        }
        else {
            holder.display_card_coupons_checkstatus.setImageResource(ResId.getResId("drawable","lanbebex_card_no_check"));
        }
        return convertView;
    }
    //更新选中的位置
    public void selectedItemPosition(int position){
        // The position is stored without a range check; passing -1 clears the selection, and the
        // refresh redraws every visible row against the new value.
        selectedPosition = position;
        notifyDataSetChanged();
    }


    private static class ViewHolder{

        //卡券名称
        private TextView text_card_coupons_name;
        //条件标题
        private TextView text_card_coupons_condition ;
        //时间
        private TextView text_use_cardcoupons_time ;

        //卡券图片
        private ImageView display_card_coupons_image ;
        //选择图片
        private ImageView display_card_coupons_checkstatus ;
        private ImageView sure_card_couponds_adapter ;

    }

    /**
     * 条目点击监听
     */
    private InnerItemOnclickListener mListener ;

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener){
        this.mListener = listener ;
    }
    /**
     * Callback that receives the clicked view and a coupon code string; it is registered through
     * setOnInnerItemOnClickListener.
     */
    public interface InnerItemOnclickListener{
        public void itemClick(View v, String code);
    }
}
