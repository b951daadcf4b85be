/*
 * Supplies rows to a list widget from a string array loaded once from resources, one row per array
 * entry. Each row shows its string with a radio-style drawable on the right. The drawable is "on"
 * only at the position equal to the selected index given to the constructor. This class has no
 * setter for that index, so it stays fixed for the adapter's lifetime.
 */
package com.sap.mobi.document.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sap.mobi.R;

public class AppPwdTimeoutAdapter extends BaseAdapter {

    private Context        context;
    private LayoutInflater inflater;
    private String[]       timeoutOpt;
    private int            selOpt;

    public AppPwdTimeoutAdapter(Context context, int selOpt) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.selOpt = selOpt;
        // The array is read once here, so getCount and getItem always reflect the resource as it
        // was at construction.
        timeoutOpt = this.context.getResources().getStringArray(R.array.app_pwd_timeout_val);
    }

    @Override
    public int getCount() {
        return timeoutOpt.length;
    }

    @Override
    public String getItem(int position) {
        return timeoutOpt[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot be used to tell entries apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;
        // A recycled row already has its holder in the tag, which skips repeating the inflate and
        // findViewById work.
        if (view == null) {
            view = inflater.inflate(R.layout.single_section_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) view.findViewById(R.id.sectionName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String szTimeoutOpt = getItem(position);
        viewHolder.textView.setText(szTimeoutOpt);
        // Both branches set the drawable because a recycled row may still show the previous row's
        // "on" marker. For example, with selOpt 2 only position 2 gets button_radio_on.
        if (selOpt == position) {
            viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.getResources().getDrawable(R.drawable.button_radio_on), null);
        } else {
            viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.getResources().getDrawable(R.drawable.button_radio_off), null);
        }
        return view;
    }

    static class ViewHolder {
        TextView textView;
    }
}
