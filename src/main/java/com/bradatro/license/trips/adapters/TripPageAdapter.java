/*
 * Renders each UserTripListDTO as one of two row layouts: a load-more row when the item's loading
 * flag is true, otherwise a trip row. Each row gets its title and a relative start time. The trip
 * whose id matches the "UserTripId" value read through UILApplication.getString is marked with a
 * green title and the play drawable on its arrow. Trip rows also get an icon chosen from the trip
 * type. getView inflates a new view and a new ViewHolder on every call.
 */
package com.bradatro.license.trips.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.license.R;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.util.ImageLoader;
import com.bradatro.license.util.ScaleImageView;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.web.api.json.TripType;
import com.bradatro.license.web.api.json.UserTripListDTO;

import java.util.Date;
import java.util.List;

public class TripPageAdapter extends ArrayAdapter<UserTripListDTO> {

    private ImageLoader mLoader;

    public TripPageAdapter(Context context, int textViewResourceId,List<UserTripListDTO> pages) {
        super(context, textViewResourceId, pages);
        mLoader = new ImageLoader(context);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserTripListDTO trip = getItem(position);
        // A null flag counts as false, so only an explicit true selects the load-more layout.
        final Boolean loading_row = trip.getLoadingLayout();
        final int row_layout;
        if (loading_row!=null && loading_row) {row_layout =  R.layout.load_more_row;}
        else {row_layout =  R.layout.user_trip_list_row;}

        // The passed-in convertView is replaced by a fresh inflation, so a recycled row of the
        // other layout never carries over into this one.
        convertView = LayoutInflater.from(getContext()).inflate(row_layout, null);

        final ViewHolder holder = new ViewHolder();
        holder.imageView = (ScaleImageView)convertView.findViewById(R.id.imageView1);
        convertView.setTag(holder);

        // viewHolder is the holder just stored in the tag, and the type icon below is set through
        // it.
        final ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        final TextView title = (TextView)convertView.findViewById(R.id.title);
        final TextView created_date = (TextView)convertView.findViewById(R.id.created_date);

        final Integer tripType  = trip.getTripType();
        final String titleText = trip.getTitle();
        final String onGoingTripId = UILApplication.getString(getContext(),"UserTripId");
        // The match ignores case, so a stored "ab12" marks a trip whose id is "AB12". Rows that
        // don't match need no reset of colour or arrow because each row is freshly inflated.
        if(StringUtils.isNotBlank(onGoingTripId) && onGoingTripId.equalsIgnoreCase(trip.getTripId())){
            title.setTextColor(Color.parseColor("#17C142"));
            ImageView arrow_image = (ImageView)convertView.findViewById(R.id.arrow_image);
            if(arrow_image != null){
                arrow_image.setBackgroundResource(R.drawable.play);
            }
        }
        if(title != null){title.setText(titleText);}
        if(created_date != null && trip.getStartTime() != null){
            // Formats the gap from start time to now at minute resolution. A start five minutes
            // ago reads like "5 minutes ago", and one ahead of now reads like "in 5 minutes".
            CharSequence ago = DateUtils.getRelativeTimeSpanString(
                    trip.getStartTime().getTime(),
                    new Date().getTime(),
                    DateUtils.MINUTE_IN_MILLIS
            );
            created_date.setText(ago);
        }
        // Load-more rows keep whatever image their layout defines, and only trip rows get a type
        // icon.
        if(loading_row != null && loading_row){
            //do nothing
        }else {
            if(tripType !=null){
                if(tripType == TripType.CAB.getValue()){
                    viewHolder.imageView.setBackgroundResource(R.drawable.cab);
                }else if(tripType == TripType.BUS.getValue()){
                    viewHolder.imageView.setBackgroundResource(R.drawable.bus);
                }else if(tripType == TripType.AUTO_RICKSHAW.getValue()){
                    viewHolder.imageView.setBackgroundResource(R.drawable.auto);
                }else if(tripType == TripType.BIKING.getValue()){
                    viewHolder.imageView.setBackgroundResource(R.drawable.biking);
                }else if(tripType == TripType.MOTOR_BIKE.getValue()){
                    viewHolder.imageView.setBackgroundResource(R.drawable.motorbike);
                }else if(tripType == TripType.WALKING.getValue()){
                    viewHolder.imageView.setBackgroundResource(R.drawable.walking);
                }else if(tripType == TripType.PERSONAL_CAR.getValue()){
                    viewHolder.imageView.setBackgroundResource(R.drawable.car);
                }else{
                    // A type value matching none of the seven listed TripType values falls back to
                    // no_photo, as does a null type below.
                    viewHolder.imageView.setBackgroundResource(R.drawable.no_photo);
                }
            }else{
                if(loading_row == null || !loading_row){
                    viewHolder.imageView.setBackgroundResource(R.drawable.no_photo);
                }
            }
        }


        return convertView;
    }


    /**
     * Holds the row's ScaleImageView (imageView1), the view whose background shows the trip-type
     * icon.
     */
    static class ViewHolder {
        ScaleImageView imageView;

    }


}
