package com.lannemex.me.ads;

import java.util.Calendar;
import java.util.Date;

/**
 * An instance of this class is intended to go through the Date/Calendar classes
 * once per second to get a current timestamp, and cache a formatted result of that
 * timestamp into a string.
 *
 */
public final class DateTimeCache
{
	private Date now = new Date();
	private Calendar calendar = Calendar.getInstance();
	private long lastTime = System.currentTimeMillis();
	private String cachedTime = formatTime();
	private static DateTimeCache instance;

	private DateTimeCache(){
	}

	/**
	 * Get the singleton instance.
	 */
	static final DateTimeCache getInstance(){
		if(instance == null)
			instance = new DateTimeCache();
		return instance;
	}

	/**
	 * Returns the current second.
	 */
	final int getSecond(){
		return calendar.get(Calendar.SECOND);
	}

	/**
	 * Returns a cached time string. The time string will only be updated once per second.
	 */
	final String getTimeString(){

		long now = System.currentTimeMillis();
		if((now / 1000) > (lastTime / 1000))
		{
			lastTime = now;
			this.now.setTime(now);
			calendar.setTime(this.now);
			cachedTime = formatTime();
		}
		return cachedTime;
	}

	private final String formatTime(){

		StringBuffer sb = new StringBuffer();

		long yyyy = calendar.get(Calendar.YEAR);
		long mm = calendar.get(Calendar.MONTH ) + 1;
		long dd = calendar.get(Calendar.DAY_OF_MONTH);
		long HH = calendar.get(Calendar.HOUR_OF_DAY);
		long mi = calendar.get(Calendar.MINUTE);
		long ss = calendar.get(Calendar.SECOND);


		sb.append("" + yyyy).append("-");

		if ( mm < 10 )
		{
			sb.append("0").append(mm).append("-");
		}
		else
		{
			sb.append( mm ).append("-");
		}


		if ( dd < 10 )
		{
			sb.append("0").append(dd);
		}
		else
		{
			sb.append( dd );
		}

		sb.append(" ");

		if ( HH < 10 )
		{
			sb.append("0").append(HH);
		}
		else
		{
			sb.append( HH );
		}

		sb.append(":");

		if ( mi < 10 )
		{
			sb.append("0").append(mi);
		}
		else
		{
			sb.append( mi );
		}
		sb.append(":");

		if ( ss < 10 )
		{
			sb.append("0").append(ss);
		}
		else
		{
			sb.append( ss );
		}

		return sb.toString();
	}
}
