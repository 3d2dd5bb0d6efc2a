/*
 * Builds rows from a list of maps by copying the value under each key named in the from array into
 * the TextView whose id sits at the same index in the to array. Each row's delete button removes a
 * saved user. Deleting asks LTUtil to drop the stored user, removes the entry, refreshes the list,
 * and resets the login fragment's user when the removed name is the current user and that fragment
 * exists.
 */
package com.lanbebex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.fragment.LoginViewFragment;

import java.util.List;
import java.util.Map;

public class LTLoginUserAdapter extends BaseAdapter {
    private LayoutInflater m_inflater;
    private List<Map<String, Object>> m_list;
    private Context m_context;
    private int m_layoutID;
    private String []m_flag;
    private int []m_itemIDs;

    public LTLoginUserAdapter(Context context, List<Map<String, Object>> list, int resource, String []from, int []to)
    {
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        m_list = list;
        m_layoutID = resource;
        m_flag = from;
        m_itemIDs = to;
    }

    @Override
    public int getCount() {
        return m_list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no holder is kept.
        View v = m_inflater.inflate(m_layoutID, null);
        int i = 0;
        // The from and to arrays are paired by index, so to needs at least as many entries as
        // from; views that are not TextViews are skipped, and each value is cast to String.
        for (int len = m_flag.length; i < len; i++)
        {
            View tv = v.findViewById(m_itemIDs[i]);
            if (tv instanceof TextView)
                ((TextView) tv).setText((String)m_list.get(position).get(m_flag[i]));
        }
        View del = v.findViewById(ResId.getResId("id", "lanbebex_login_list_dele"));
        if (del != null)
        {
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the final parameter captured when this row was bound, and the
                    // user name is read under that key before the entry is removed.
                    String user = String.valueOf(m_list.get(position).get("lanbebex_login_list_user_name"));
                    LTUtil.getInstance().deleteUserData(m_context, user);
                    m_list.remove(position);
                    // The refresh rebinds every row, so the remaining delete buttons capture
                    // positions that match the shortened list.
                    LTLoginUserAdapter.this.notifyDataSetChanged();

                    if (LTUserData.s_curUserName.equals(user) && LoginViewFragment.s_loginFragment != null)
                    {
                        LoginViewFragment.s_loginFragment.resetUser();
                    }
                }
            });
        }
        return v;
    }
}
