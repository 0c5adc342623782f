/*
 * Binds a mixed list of mobile units, fixed sites and shelters to ListView rows. Each
 * RedCrossLocation carries a locationType that getView switches on to cast it to its concrete
 * class and choose the icon, type label, title, address and distance text. The type, formatted
 * distance and formatted address are filled in by RedCrossConnectApi.getLocations, so the list
 * given to setData is expected to come from there.
 */
package org.elmelix.connect.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.elmelix.connect.R;
import org.elmelix.connect.api.model.Erv;
import org.elmelix.connect.api.model.FixedLocation;
import org.elmelix.connect.api.model.RedCrossLocation;
import org.elmelix.connect.api.model.Shelter;

public class LocationsAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ArrayList<RedCrossLocation> mLocations = new ArrayList<RedCrossLocation>();
    /**
     * Format string read once from R.string.n_miles; each row's formattedDistance is substituted
     * into it.
     */
    private String dynamicMiles;

    private ViewHolder vh;

    private class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView type;
        public TextView address;
        public TextView distance;
    }

    public LocationsAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        dynamicMiles = context.getString(R.string.n_miles);
    }

    /**
     * Only the list reference is replaced; callers must invoke notifyDataSetChanged for the rows
     * to redraw.
     */
    public void setData(ArrayList<RedCrossLocation> locations) {
        mLocations = locations;
    }

    @Override
    public int getCount() {
        return mLocations.size();
    }

    @Override
    public RedCrossLocation getItem(int position) {
        return mLocations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Child views are inflated and cached only for a fresh row; a recycled row already carries
        // its ViewHolder as its tag.
        if (v == null) {
            vh = new ViewHolder();
            v = mLayoutInflater.inflate(R.layout.locations_list_item, null);
            vh.icon = (ImageView) v.findViewById(R.id.icon);
            vh.title = (TextView) v.findViewById(R.id.title);
            vh.type = (TextView) v.findViewById(R.id.type);
            vh.address = (TextView) v.findViewById(R.id.address);
            vh.distance = (TextView) v.findViewById(R.id.distance);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }

        RedCrossLocation rcl = getItem(position);

        // Each branch sets every view it uses, because the row may be a recycled one that was
        // showing another location type.
        switch (rcl.locationType) {
            case RedCrossLocation.ERV:
                Erv erv = (Erv) rcl;
                vh.icon.setImageResource(R.drawable.type_erv);
                vh.type.setText(R.string.mobile_unit);
                // The title falls back to the type label when the unit has no disaster or the
                // disaster name is empty.
                if (erv.disaster != null && !TextUtils.isEmpty(erv.disaster.name)) {
                    vh.title.setText(erv.disaster.name);
                } else {
                    vh.title.setText(R.string.mobile_unit);
                }
                // INVISIBLE hides the address but keeps its space in the layout; the other two
                // branches set it back to VISIBLE because a recycled row may have been a mobile
                // unit.
                vh.address.setVisibility(View.INVISIBLE);
                vh.distance.setText(String.format(dynamicMiles, erv.formattedDistance));
                break;
            case RedCrossLocation.LOCATION:
                FixedLocation location = (FixedLocation) rcl;
                vh.icon.setImageResource(R.drawable.type_local);
                vh.type.setText(R.string.fixed_site);
                if (TextUtils.isEmpty(location.name)) {
                    vh.title.setText(R.string.fixed_site);
                } else {
                    vh.title.setText(location.name);
                }
                vh.address.setVisibility(View.VISIBLE);
                // An empty string is written explicitly so that a recycled row does not keep the
                // previous location's address.
                if (!TextUtils.isEmpty(location.formattedLocation)) {
                    vh.address.setText(location.formattedLocation);
                } else {
                    vh.address.setText("");
                }
                vh.distance.setText(String.format(dynamicMiles, location.formattedDistance));
                break;
            case RedCrossLocation.SHELTER:
                Shelter shelter = (Shelter) rcl;
                vh.icon.setImageResource(R.drawable.type_shelter);
                vh.type.setText(R.string.shelter);
                if (TextUtils.isEmpty(shelter.title)) {
                    vh.title.setText(R.string.shelter);
                } else {
                    vh.title.setText(shelter.title);
                }
                vh.address.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(shelter.formattedLocation)) {
                    vh.address.setText(shelter.formattedLocation);
                } else {
                    vh.address.setText("");
                }
                vh.distance.setText(String.format(dynamicMiles, shelter.formattedDistance));
                break;
        }


        return v;
    }

}
