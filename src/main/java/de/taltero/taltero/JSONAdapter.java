/*
 * Fills a list with one row per object of a JSON array. It inflates row_player and keeps its three
 * views in a holder stored as the row's tag, so a reused row skips findViewById. mTyp picks how an
 * object is drawn. Mode 1 shows a name, an age with a years suffix and an oval picture drawn from
 * the name. Mode 2 shows "title" objects as header rows and "name" objects as item rows with an
 * icon or an asset logo.
 */
package de.taltero.taltero;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    JSONArray mJsonArray;
    /**
     * Row mode read by getView: 1 for player rows, 2 for header and item rows. With any other
     * value, getView only inflates or reuses the row and sets no content.
     */
    int mTyp;
    private String jahre;

    public JSONAdapter(Context context, LayoutInflater inflater) {
        super();

        mContext = context;
        mInflater = inflater;
        mJsonArray = new JSONArray();
        // Starts with a space, so an age of 12 shows as "12", a space and the localized years
        // word.
        jahre = " " + context.getResources().getString(R.string.pl_ageYears);
        mTyp = 1;  // Spieler list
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

        JSONAdapter.viewHolder viewHolder;

        if (rowView == null) {

            rowView = mInflater.inflate(R.layout.row_player, null);
            viewHolder = new JSONAdapter.viewHolder();
            viewHolder.thumbview = rowView.findViewById(R.id.img_thumb);
            viewHolder.titleview = rowView.findViewById(R.id.text_player);
            viewHolder.ageview = rowView.findViewById(R.id.text_age);

            rowView.setTag(viewHolder);

        } else {
            viewHolder = (JSONAdapter.viewHolder) rowView.getTag();
        }

        JSONObject json = (JSONObject) getItem(position);

        if (mTyp == 1) {
            String name = "";

            // If "name" is missing, name stays empty and the oval picture below is still drawn
            // from the empty string.
            if (json.has("name")) {
                name = json.optString("name", "");
                viewHolder.titleview.setText(name);
            }
            if (json.has("age")) {
                String alter = json.optString("age", "");
                viewHolder.ageview.setText(alter + jahre);
            }
            // The picture is drawn at 200 by 200 in white and black and shown at 100 by 100. When
            // the drawing returns null, the thumbnail is left as it was.
            Bitmap tmpbm = BitmapCategory.ovalBitmapWithName(name, 200, 200, mContext.getResources().getColor(R.color.WHITE), mContext.getResources().getColor(R.color.BLACK), mContext);
            if (tmpbm != null) {
                Bitmap bmnew = BitmapCategory.scaleBM(tmpbm, 100, 100);

                viewHolder.thumbview.setImageBitmap(bmnew);
                tmpbm.recycle();
            }
        }

        if (mTyp == 2) {
            int btncolor = mContext.getResources().getColor(R.color.awyellow);
            int titelcolor = mContext.getResources().getColor(R.color.WHITE);
            int subbackcolor = mContext.getResources().getColor(R.color.awdarker);
            int backcolor = mContext.getResources().getColor(R.color.awback);

            // The checks run in order. An object with both "title" and "name" ends up with the
            // name text and the item colours, and a "logo" replaces an "icon" thumbnail.
            if (json.has("title")) {
                String titele = json.optString("title", "");
                viewHolder.titleview.setText(titele);
                viewHolder.titleview.setTextColor(btncolor);
                rowView.setBackgroundColor(backcolor);
            }
            if (json.has("sub")) {
                String sub = json.optString("sub", "");
                viewHolder.ageview.setText(sub);
            }
            if (json.has("name")) {
                String name = json.optString("name", "");
                viewHolder.titleview.setText(name);
                viewHolder.titleview.setTextColor(titelcolor);
                rowView.setBackgroundColor(subbackcolor);
            }
            if (json.has("icon")) {
                String imagetxt = json.optString("icon", "");
                Bitmap tmpbm = BitmapCategory.ovalBitmapWithName(imagetxt, 100, 100, btncolor, backcolor, mContext);
                if (tmpbm != null) {
                    // Scaling from 100 to 50 pixels makes createScaledBitmap return a new bitmap,
                    // so recycling the 100-pixel source next leaves the shown image intact.
                    Bitmap bmnew = Bitmap.createScaledBitmap(tmpbm, 50, 50, true);
                    viewHolder.thumbview.setImageBitmap(bmnew);
                    tmpbm.recycle();
                }
            }
            if (json.has("logo")) {
                String imagepfad = json.optString("logo", "");
                Bitmap tmpbm = BitmapCategory.getFromAsset(imagepfad, mContext);

                viewHolder.thumbview.setImageBitmap(tmpbm);
            }
        }

        return rowView;
    }

    /**
     * Mode and data are set together before notifyDataSetChanged, so redrawn rows use the new mode
     * with the new array.
     */
    public void setData(JSONArray jsonArray, int type) {
        mJsonArray = jsonArray;
        mTyp = type;
        notifyDataSetChanged();
    }

    private static class viewHolder {
        public TextView ageview;
        public ImageView thumbview;
        public TextView titleview;
    }
}
