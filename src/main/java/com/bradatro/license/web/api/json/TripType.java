/*
 * Maps numeric trip types 1 to 7 to an image resource and a display title. Each constant overrides
 * getValue, getImageResId and getName. The static helpers take a raw Integer, scan values() for
 * the constant whose value matches, and return that constant's image or title. isPersonalTrip
 * sorts the numbers into two groups.
 */
package com.bradatro.license.web.api.json;

import com.bradatro.license.R;

public enum TripType {

	CAB { 
		public Integer getValue(){ 
			return 1;
		} 
		public int getImageResId(){ 
			return R.drawable.cab;
		} 
		public String getName(){
			return "Cab Ride";
		}
	},
	BUS { 
		public Integer getValue(){ 
			return 2;
		} 
		public int getImageResId(){ 
			return R.drawable.bus;
		} 
		public String getName(){
			return "Bus Ride";
		}
	},
	AUTO_RICKSHAW { 
		public Integer getValue(){ 
			return 3;
		} 
		public int getImageResId(){ 
			return R.drawable.auto;
		} 
		public String getName(){
			return "Auto Ride";
		}
	},
	PERSONAL_CAR { 
		public Integer getValue(){ 
			return 4;
		} 
		public int getImageResId(){ 
			return R.drawable.car;
		} 
		public String getName(){
			return "Car Drive";
		}
	},
	MOTOR_BIKE { 
		public Integer getValue(){ 
			return 5;
		} 
		public int getImageResId(){ 
			return R.drawable.motorbike;
		} 
		public String getName(){
			return "MotorBike Ride";
		}
	},
	BIKING { 
		public Integer getValue(){ 
			return 6;
		} 
		public int getImageResId(){ 
			return R.drawable.biking;
		} 
		public String getName(){
			return "Bike Ride";
		}
	},
	WALKING { 
		public Integer getValue(){ 
			return 7;
		} 
		public int getImageResId(){ 
			return R.drawable.walking;
		} 
		public String getName(){
			return "On Foot";
		}
	};
	
	public abstract Integer getValue();

	public abstract int getImageResId();

	public abstract String getName();
	
	/**
	 * Returns false only for CAB (1) and AUTO_RICKSHAW (3). Every other input returns true,
	 * including BUS (2), the numbers 4 to 7, numbers outside 1 to 7, and null. So
	 * isPersonalTrip(2) is true even though a bus is shared.
	 */
	public static boolean isPersonalTrip(Integer type){
		if(type == CAB.getValue() || type == AUTO_RICKSHAW.getValue()){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the image of the first constant whose value matches; 6 gives R.drawable.biking. An
	 * unmatched value or null returns 0.
	 */
	public static int getImage(Integer type){
		int imgResId = 0;
		for(TripType tt: TripType.values()){
			if(tt.getValue() == type){
				imgResId = tt.getImageResId();
				break;
			}
		}
		return imgResId;
	};
	
	/**
	 * Same search as getImage but returns the name, so 7 gives "On Foot". The "" default is
	 * returned when nothing matches.
	 */
	public static String getTitle(Integer type){
		String name = "";
		for(TripType tt: TripType.values()){
			if(tt.getValue() == type){
				name = tt.getName();
				break;
			}
		}
		return name;
	};
}
