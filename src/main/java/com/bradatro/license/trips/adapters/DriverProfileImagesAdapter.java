/*
 * Shows each DriverImageDTO as a tile, passing its URL to one ImageLoader shared by all rows, or
 * shows a no-photo placeholder when the URL is blank.
 */
package com.bradatro.license.trips.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bradatro.license.R;
import com.bradatro.license.trips.dto.DriverImageDTO;
import com.bradatro.license.util.ImageLoader;
import com.bradatro.license.util.StringUtils;

import java.util.List;

/**
 * One tile per driver photo, loaded from its URL. The resource id given to the constructor is not
 * used to build rows.
 */
public class DriverProfileImagesAdapter extends ArrayAdapter<DriverImageDTO> {

    private ImageLoader mLoader;

    public DriverProfileImagesAdapter(Context context, int textViewResourceId, List<DriverImageDTO> images) {
        super(context, textViewResourceId, images);
        // Created once per adapter, so all tiles go through the same loader.
        mLoader = new ImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DriverImageDTO dto = getItem(position);
        // Inflated against the parent without attaching, so the row keeps the layout parameters of
        // its XML root.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.driver_image_list_row, parent, false);
        ImageView image = (ImageView) convertView.findViewById(R.id.imageView1);
        // A blank or missing URL shows the no_photo drawable instead of starting a load.
        if (StringUtils.isNotBlank(dto.getImageURL())) {
            mLoader.DisplayImage(dto.getImageURL(), image);
        } else {
            image.setImageResource(R.drawable.no_photo);
        }
        return convertView;
    }
}
