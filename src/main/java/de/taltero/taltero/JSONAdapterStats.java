/*
 * Fills a statistics list with one row per object of a JSON array, reusing row_stats rows through
 * a holder kept as the row's tag. Objects with "title" become bold header rows in the yellow
 * button colour on the back colour. Objects with "data" become plain white rows on the darker
 * colour. setData swaps the array and asks the list to redraw.
 */
package de.taltero.taltero;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONAdapterStats extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    JSONArray mJsonArray;

    private String jahre;

    public JSONAdapterStats(Context context, LayoutInflater inflater) {
        super();

        mContext = context;
        mInflater = inflater;
        mJsonArray = new JSONArray();
    }

    @Override
    public int getCount() {
        return mJsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        return mJsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        JSONAdapterStats.viewHolder viewHolder;

        if (rowView == null) {

            rowView = mInflater.inflate(R.layout.row_stats, null);
            viewHolder = new JSONAdapterStats.viewHolder();

            viewHolder.thumbview = rowView.findViewById(R.id.img_thumb);
            viewHolder.titleview = rowView.findViewById(R.id.text_player);

            rowView.setTag(viewHolder);

        } else {
            viewHolder = (JSONAdapterStats.viewHolder) rowView.getTag();
        }

        int btncolor = mContext.getResources().getColor(R.color.awyellow);
        int titelcolor = mContext.getResources().getColor(R.color.WHITE);
        int subbackcolor = mContext.getResources().getColor(R.color.awdarker);
        int backcolor = mContext.getResources().getColor(R.color.awback);

        JSONObject json = (JSONObject) getItem(position);

        // Each branch sets text, typeface, colour and background in full, because a reused row may
        // still carry the other kind's style. If an object has both keys, the data branch runs
        // last and its style wins.
        if (json.has("title")) {
            String titele = json.optString("title", "");
            viewHolder.titleview.setText(titele);
            viewHolder.titleview.setTypeface(null, Typeface.BOLD);
            viewHolder.titleview.setTextColor(btncolor);
            rowView.setBackgroundColor(backcolor);

            // Both row kinds clear the thumbnail, so no row of this list shows a picture.
            viewHolder.thumbview.setImageBitmap(null);
        }

        if (json.has("data")) {
            String daten = json.optString("data", "");
            viewHolder.titleview.setText(daten);
            viewHolder.titleview.setTypeface(null, Typeface.NORMAL);
            viewHolder.titleview.setTextColor(titelcolor);
            rowView.setBackgroundColor(subbackcolor);

            viewHolder.thumbview.setImageBitmap(null);
        }

        return rowView;
    }

    /**
     * The caller's array is kept by reference, not copied, so later changes to it show up at the
     * next redraw.
     */
    public void setData(JSONArray jsonArray) {
        mJsonArray = jsonArray;
        notifyDataSetChanged();
    }

    private static class viewHolder {
        public ImageView thumbview;
        public TextView titleview;
    }
}
