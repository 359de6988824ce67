/*
 * Supplies a list view with one row per recorded event, each row showing the event's start date
 * and time followed by its end time. Rows are recycled: a new row is inflated only when no
 * convertView is given, and its ViewHolder is stored as the view's tag so later calls reuse the
 * bound TextView.
 */
package com.evvotix.konka.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotix.konka.R;
import com.vs98.manager.CppStruct;

import java.util.List;

public class RecordListAdpter extends BaseAdapter {

    static class ViewHolder {
        @BindView(R.id.time)
        TextView text;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private List<CppStruct.SAvEvent> mData;
    private LayoutInflater mInflater;

    public RecordListAdpter(Context context, List<CppStruct.SAvEvent> data){
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    /**
     * Only replaces the list reference and does not notify the view, so the list redraws only
     * after notifyDataSetChanged is called.
     */
    public void setData(List<CppStruct.SAvEvent> data) {
        mData = data;
    }
    @Override
    public int getCount() {
        // mData must not be null, since its size is read directly.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the ID, so IDs do not stay with an event when the data
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.view_video_player_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.text.setText(savEventToString(mData.get(position)));
        return convertView;
    }

    private String savEventToString(CppStruct.SAvEvent value) {
        CppStruct.STimeDay begin = value.stBeginTime;
        CppStruct.STimeDay end = value.stEndTime;
        // Numbers are not zero-padded, so 9 hours, 5 minutes and 3 seconds shows as 9:5:3; the end
        // part shows only the time of day.
        return String.format("%d-%d-%d %d:%d:%d ---> %d:%d:%d",
                begin.year, begin.month, begin.day, begin.hour, begin.minute, begin.second,
                end.hour, end.minute, end.second);
    }
}
