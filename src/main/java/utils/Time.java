/*
 * Formats Unix timestamps given in seconds into zero-padded clock and date text for display, using
 * Calendar in the device's default time zone. getTimeString builds styled spans from the hour,
 * minute, day and a three-letter month taken from num2month; the single-field getters and
 * getTimeFromTimestamp return plain strings. Every method multiplies by 1000 first, so passing
 * milliseconds yields dates far in the future.
 */
package utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Time {

    /**
     * Day text is sans-serif at 0.8 size and hour text is plain sans-serif. showHourWhenShowingDay
     * matters only when showDay is true: both true gives the day, a newline, then the hour;
     * showDay alone gives only the day; showDay false gives only the hour. For 0 in a UTC zone the
     * combined form is "01 Jan", a newline, then "00:00".
     */
    public static SpannableString getTimeString(Long timestamp, boolean showDay,boolean showHourWhenShowingDay){
        Date d = new Date(timestamp * 1000L);

        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        String hour = normalizeNumber(cal.get(Calendar.HOUR_OF_DAY));
        String minutes = normalizeNumber(cal.get(Calendar.MINUTE));
        String day = normalizeNumber(cal.get(Calendar.DAY_OF_MONTH));
        String month = num2month(cal.get(Calendar.MONTH));

        SpannableString dayString = new SpannableString(day+" "+month);
        SpannableString hourString = new SpannableString(hour+":"+minutes);
        dayString.setSpan(new TypefaceSpan("sans-serif"),0,dayString.length(),0);
        dayString.setSpan(new RelativeSizeSpan(0.8f),0,dayString.length(),0);
        hourString.setSpan(new TypefaceSpan("sans-serif"),0,hourString.length(),0);
        hourString.setSpan(new StyleSpan(Typeface.NORMAL),0,hourString.length(),0);

        SpannableString returnString;
        if(showDay && showHourWhenShowingDay){
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(dayString);
            sb.append("\n");
            sb.append(hourString);
            returnString = SpannableString.valueOf(sb);
        }else if(showDay && !showHourWhenShowingDay){
            returnString = dayString;
        }else{
            returnString = hourString;
        }

        return returnString;
    }

    public static String getHour(Long timestamp){
        return normalizeNumber(getCalendar(timestamp).get(Calendar.HOUR_OF_DAY));
    }

    public static String getMinutes(Long timestamp){
        return normalizeNumber(getCalendar(timestamp).get(Calendar.MINUTE));
    }

    public static String getDay(Long timestamp){
        return normalizeNumber(getCalendar(timestamp).get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Calendar.MONTH is zero-based, so January gives "00" and December "11", unlike num2month,
     * which returns a name for the same index.
     */
    public static String getMonth(Long timestamp){
        return normalizeNumber(getCalendar(timestamp).get(Calendar.MONTH));
    }

    private static Calendar getCalendar(Long timestamp){
        Date d = new Date(timestamp * 1000L);

        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        return cal;
    }

    /**
     * Takes seconds as decimal text. Long.parseLong runs before the try, so non-numeric input
     * throws NumberFormatException instead of returning "xx". For "0" in a UTC zone the result is
     * "01/01/1970 at 00:00".
     */
    public static String getTimeFromTimestamp(String dtStart) {
        Long v = Long.parseLong(dtStart)*1000;
        String date = "xx";
        try{
            DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy 'at' HH:mm");
            Date netDate = (new Date(v));
            date = sdf.format(netDate);
        }catch (Exception ex){
        }
        return date;
    }

    /**
     * turns the number into a zero-padding form string
     * @param i the number
     * @return String containing a number with more than 1 digit or 0-padding
     */
    public static String normalizeNumber(int i){
        // For example, 7 gives "07" and 12 gives "12".
        return (i <= 9 ? "0"+i : Integer.toString(i));
    }

    /**
     * Takes the zero-based Calendar.MONTH index; any value outside 0 to 11 returns "nAn".
     */
    public static String num2month(int n){
        String mes = "nAn";
        switch (n){
            case 0:
                mes = "Jan";//January
                break;
            case 1:
                mes = "Fev";//February
                break;
            case 2:
                mes = "Mar";//March
                break;
            case 3:
                mes = "Abr";//April
                break;
            case 4:
                mes = "Mai";//May
                break;
            case 5:
                mes = "Jun";//June
                break;
            case 6:
                mes = "Jul";//July
                break;
            case 7:
                mes = "Ago";//August
                break;
            case 8:
                mes = "Set";//September
                break;
            case 9:
                mes = "Out";//October
                break;
            case 10:
                mes = "Nov";//November
                break;
            case 11:
                mes = "Dez";//December
                break;
        }
        return mes;
    }

}
