/*
 * Fills review rows for a list. getView builds each row from a TripFeedbackDTO: it maps the rating
 * to an icon through TripRating and the submission time to a relative span. Through showComplaint,
 * each of the three Boolean complaints sets whether a tick and its label are shown.
 */
package com.bradatro.license.trips.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.license.R;
import com.bradatro.license.web.api.json.TripFeedbackDTO;
import com.bradatro.license.web.api.json.TripRating;

import java.util.Date;
import java.util.List;

/**
 * One review of a driver: the rating's icon, when it was given, the message, and a mark for each
 * complaint (overspeeding, overcharging, bad behaviour) the reviewer ticked. The resource id given
 * to the constructor is not used to build rows.
 */
public class DriverFeedbackAdapter extends ArrayAdapter<TripFeedbackDTO> {

    public DriverFeedbackAdapter(Context context, int textViewResourceId, List<TripFeedbackDTO> feedbacks) {
        super(context, textViewResourceId, feedbacks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TripFeedbackDTO feedback = getItem(position);
        // A fresh row is inflated for every position, so no view state from an earlier item
        // carries over. Inflated without a parent, the layout's root parameters are not applied.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.driver_review_list_row, null);

        // A rating TripRating does not know gets no icon.
        int ratingImage = TripRating.getImage(feedback.getRating());
        if (ratingImage != 0) {
            ((ImageView) convertView.findViewById(R.id.ratingIcon)).setImageResource(ratingImage);
        }
        TextView reviewTime = (TextView) convertView.findViewById(R.id.reviewTime);
        // A review with no submission time leaves the time text as the layout has it.
        if (feedback.getSubmittedOn() != null) {
            // The time is measured against now with minute resolution, so a review given three
            // hours ago reads as a span such as "3 hours ago".
            reviewTime.setText(DateUtils.getRelativeTimeSpanString(feedback.getSubmittedOn().getTime(),
                    new Date().getTime(), DateUtils.MINUTE_IN_MILLIS));
        }
        ((TextView) convertView.findViewById(R.id.driver_review)).setText(feedback.getMessage());
        showComplaint(convertView, R.id.overspeeding_tick, R.id.overspeed_text, feedback.getOverspeeding());
        showComplaint(convertView, R.id.over_charge_tick, R.id.over_charging_text, feedback.getOvercharging());
        showComplaint(convertView, R.id.bad_behave_tick, R.id.bad_behave_text, feedback.getBehaviour());
        return convertView;
    }

    /**
     * Shows or hides a complaint's tick and label together, from one Boolean.
     */
    private void showComplaint(View row, int tickId, int textId, Boolean complained) {
        // A null complaint counts as not made. GONE, unlike INVISIBLE, frees the space, so the
        // remaining complaints close up.
        int visibility = (complained != null && complained) ? View.VISIBLE : View.GONE;
        row.findViewById(tickId).setVisibility(visibility);
        row.findViewById(textId).setVisibility(visibility);
    }
}
