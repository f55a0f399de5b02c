/*
 * Formats a millisecond duration as a clock string, using GMT so that no local offset is added.
 */
package com.selsatix.MediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ConversionTime{

	public ConversionTime() {
		super();
	}

	/**     
	* 将传入的毫秒转换为 mm:ss 或 HH：mm：ss
	*/
	public String getShowTime(long time){
		String showTime = "00:00";
		Calendar c = Calendar.getInstance();
	    c.setTimeInMillis(time);
	    SimpleDateFormat formatter;
	    // Durations of 60 minutes or more get an hours field: 3,725,000 ms is 62 minutes and
	    // prints 01:02:05, while 125,000 ms prints 02:05.
	    if (time/(60*1000)>=60){
	    	formatter = new SimpleDateFormat("HH:mm:ss");
	    	formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
	    }else{
	    	formatter = new SimpleDateFormat("mm:ss");
	    	formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
	    }
        Date d2 = c.getTime();

        showTime = formatter.format(d2);
		return showTime;
	}
}
