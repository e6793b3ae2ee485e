/*
 * Lists DriverDTO entries with a photo, a name and three review counts. Position 0 gets a row
 * layout of its own, and photos load through one shared ImageLoader.
 */
package com.bradatro.license.trips.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.license.R;
import com.bradatro.license.util.ImageLoader;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.web.api.json.DriverDTO;

import java.util.List;

/**
 * The drivers of a vehicle: photo, name and the counts of good, ok and bad reviews. The first
 * entry is the driver the server names as the vehicle's current one and gets its own row layout.
 * The resource id given to the constructor is not used to build rows.
 */
public class SelectDriverPageAdapter extends ArrayAdapter<DriverDTO> {

    private ImageLoader mLoader;

    public SelectDriverPageAdapter(Context context, int textViewResourceId, List<DriverDTO> drivers) {
        super(context, textViewResourceId, drivers);
        mLoader = new ImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DriverDTO driver = getItem(position);
        // The first-row layout follows the position, not the driver, so the caller must place the
        // current driver first.
        int row_layout = position == 0 ? R.layout.select_first_driver_row : R.layout.select_driver_list_row;
        // A new row is inflated on each call. The counts below are concatenated with "", so
        // setText gets text and does not read a number as a string resource id.
        convertView = LayoutInflater.from(getContext()).inflate(row_layout, null);

        ((TextView) convertView.findViewById(R.id.title)).setText(driver.getFullName());
        ((TextView) convertView.findViewById(R.id.driver_best_rating)).setText("" + driver.getGoodVoteCount());
        ((TextView) convertView.findViewById(R.id.driver_ok_rating)).setText("" + driver.getOkVoteCount());
        ((TextView) convertView.findViewById(R.id.driver_bad_rating)).setText("" + driver.getBadVoteCount());
        ImageView image = (ImageView) convertView.findViewById(R.id.imageView1);
        // A blank photo URL shows the user drawable instead of starting a load.
        if (StringUtils.isNotBlank(driver.getProfileImage())) {
            mLoader.DisplayImage(driver.getProfileImage(), image);
        } else {
            image.setImageResource(R.drawable.user);
        }
        return convertView;
    }
}
