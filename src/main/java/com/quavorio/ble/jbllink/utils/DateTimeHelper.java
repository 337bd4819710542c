/*
 * Converts between Date values and text using a fixed set of SimpleDateFormat patterns, and shifts
 * dates by whole days, hours, minutes or seconds. getDateTime does all the formatting and
 * formatString does all the parsing. The other methods only choose a pattern or build a Date
 * first.
 */
package com.quavorio.ble.jbllink.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateTimeHelper {
	/**
	 * FORMAT uses HH (0–23 hours) and FORMAT2 uses hh (1–12 hours); the two give different text
	 * for afternoon times.
	 */
	public static final String FORMAT = "yyyy-MM-dd_HH:mm:ss";
	public static final String FORMAT2 = "yyyy-MM-dd_hh:mm:ss";
	public static final String FORMAT3 = "yyyyMMdd_HHmmss_SSS";
	public static final String FORMAT4 = "HH:mm:ss";
	public static final String FORMAT5 = "mm:ss";
	public static final String FORMAT6 = "HH:mm:ss.SSS"; 
	public static final String FORMAT10 ="yyyy-MM-dd";
	public static final String FORMAT11 ="yyyy/MM/dd";
	public static final String FORMAT_DATE_TIME = "yyyy-MM-dd_HH:mm:ss_SSS";
	/**
	 * 解析日期  yyyy/MM/dd 宏观格式化
	 * @param date  yyyy-MM-dd HH:mm:ss | yyyy-MM-dd hh:mm:ss | yyyy-MM-dd
	 * @return  yyyy-MM-dd
	 * */
	public static String FormatDate(String date)
	{
		// Keeps everything before the first space and turns slashes into dashes, so a value shaped
		// like yyyy/MM/dd HH:mm:ss becomes yyyy-MM-dd. A null input is returned as null.
		String sd=date;
		if(sd==null)
			sd=null;
		else
		{
			int index=sd.indexOf(" ");
			if(index!=-1)
			{
				sd=sd.substring(0, index);
			}
			
			sd=sd.replace("/", "-");
		}
		return sd;
	}
	public static String FormatDateTime(String dateTime){
		String d=dateTime;
		if (d==null) d = null; 
		else {
			d =d.replace("/", "-");
		}
		return d;
	}
	public static Date AddDay(Date date,int day){
		// The 24L makes the product a long, so large day counts are added in long arithmetic.
		Date newDate=new Date(date.getTime()+day*24L*60*60*1000); 
		return newDate;
	}
	public static Date AddHour(Date date,int hour){
		Date newDate=new Date(date.getTime()+hour*60*60*1000);
		return newDate;
	}
	public static Date AddMinute(Date date,int minute){
		Date newDate=new  Date(date.getTime()+minute*60*1000);
		return newDate;
	}
	public static Date AddSecond(Date date,int second){
		Date newDate=new Date(date.getTime()+second*1000);
		return newDate;
	}
	public static String getDateString(Date date){
		return getDateTime(date,FORMAT10);
	}
	public static Date getDate(int ms){
	    Calendar calendar = Calendar.getInstance();
	    // Takes ms as milliseconds since the epoch and gives it in the default time zone, so the
	    // time of day produced depends on that zone.
	    calendar.setTimeInMillis(ms);
        Date date = calendar.getTime();
        return date;
	}
	public static Date getDate(int h, int m, int s){
		Calendar calendar = Calendar.getInstance();
		// Year, month and day are set to zero (a lenient Calendar rolls day 0 back a day). Only
		// the hour, minute and second matter to the callers, which format with HH:mm:ss or mm:ss.
		calendar.set(0,0,0,h,m,s);
        Date date = calendar.getTime();
        return date;
	}
	public static Date getDate2(int y, int m, int d){
		Calendar calendar = Calendar.getInstance();
		// Calendar months start at 0, so m = 0 means January.
		calendar.set(y,m,d,0,0,0);
        Date date = calendar.getTime();
        return date;
	}
	public static String getDateTime(Date date, String format) {
		String s = "";
		// A null or empty pattern gives an empty string and the date is not formatted.
		if (format!=null && !format.isEmpty()){
			SimpleDateFormat sfd = new SimpleDateFormat(format);
			s = sfd.format(date);
		} 
		return s;
	}
	public static String getCurrentDateTime(String format) {
		return getDateTime(new Date(),format);
	}
	public static String getCurrentDateTime2() {
		return getCurrentDateTime(FORMAT3);
	}
	public static String getCurrentTime() {
		return getCurrentDateTime(FORMAT4);
	}
	public static String getCurrentShortTime() {
		return getCurrentDateTime(FORMAT5);
	}
	public static String getTime(Date date) {
		return getDateTime(date,FORMAT4);
	}
	public static String getTime(int ms) {
		Date date = getDate(ms);
		return getDateTime(date,FORMAT4);
	}
	public static String getTime(int h, int m, int s) {
		Date date = getDate(h, m, s);
		return getDateTime(date,FORMAT4);
	}
	public static String getShortTime(Date date) {
		return getDateTime(date,FORMAT5);
	}
	public static String getShortTime(int ms) {
		Date date = getDate(ms);
		return getDateTime(date,FORMAT5);
	}
	public static String getShortTime(int h, int m, int s) {
		Date date = getDate(h, m, s);
		return getDateTime(date,FORMAT5);
	}
	public static String getCurrentDateTime() {
		return getCurrentDateTime(FORMAT);
	}
	public static String getCurrentDate() {
		return getCurrentDateTime(FORMAT10);
	}
	public static Date formatString(String format,String strDate){
		SimpleDateFormat sfd=new SimpleDateFormat(format);
		Date date = null;
		try{
			// On a ParseException the trace is printed and null is returned, so callers must check
			// for null.
			date = sfd.parse(strDate);
		}catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	public static Date formatString(String strDate){
		return formatString(FORMAT,strDate);
	}
	public static Date formatDateString(String strDate){
		// Normalises first, so inputs with slashes or a trailing time still parse with yyyy-MM-dd.
		return formatString(FORMAT10,FormatDate(strDate));
	}
}
