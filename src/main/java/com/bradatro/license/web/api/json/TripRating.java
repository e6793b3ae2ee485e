/*
 * Maps a numeric trip rating to a drawable resource. Each constant fixes its value (0, 1 or 2) and
 * its image, and getImage searches the constants for a matching value.
 */
package com.bradatro.license.web.api.json;

import com.bradatro.license.R;

public enum TripRating {

	BAD{
		public Integer getValue(){
			return 0;
		}
		public int getImageResId(){
			return R.drawable.bad;
		}
	},
	OK{
		public Integer getValue(){
			return 1;
		}
		public int getImageResId(){
			return R.drawable.ok;
		}
	},
	GOOD{
		public Integer getValue(){
			return 2;
		}
		public int getImageResId(){
			return R.drawable.best;
		}
	};
	
	public abstract Integer getValue();
	public abstract int getImageResId();
	/**
	 * Walks values() in declaration order and stops at the first constant whose getValue() matches
	 * type, so a boxed 2 gives R.drawable.best. Null or any unmatched value leaves imgResId at 0.
	 */
	public static int getImage(Integer type){
		int imgResId = 0;
		for(TripRating tt: TripRating.values()){
			if(tt.getValue() == type){
				imgResId = tt.getImageResId();
				break;
			}
		}
		return imgResId;
		
	};
}
