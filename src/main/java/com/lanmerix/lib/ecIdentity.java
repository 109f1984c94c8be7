/*
 * Validates a player name and an 18-character ID number, reporting results through the
 * CheckIdentity callbacks. startCheckName must succeed first, because only a name made entirely of
 * characters in U+4E00..U+9FA5 sets the static m_checkName flag, and startCheckId does nothing
 * until that flag is true. startCheckId takes today's date from a server response's Date header
 * and passes it to CheckIDCard18. That method checks length, digits, two-digit prefix, birth date
 * and check character in that order, stopping at the first failure. isHealthTime separately tests
 * the device clock.
 */
package com.lanmerix.lib;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class ecIdentity {
    /**
     * Each entry point overwrites this, so callbacks go to the most recent caller.
     */
    private CheckIdentity mListener;
    /**
     * Static, so one passed name check holds for every instance until a later name check fails.
     */
    private static boolean m_checkName = false;

    /**
     * Sends exactly one callback: CheckIdNumberWrong with a reason string at the first failed
     * step, otherwise CheckIdentitySuccess if the holder is adult on today or CheckIdentityDefeat
     * if not.
     */
    private void CheckIDCard18(String idCard, Date today, CheckIdentity listener) {
        mListener = listener;
        idCard = idCard.trim();
        String idCard18 = idCard.toLowerCase().trim();

        if (idCard18.length() != 18) {
            IdNumberWrong("lessNumber");
            return;
        } else {
            // Only the copy used for the digit and prefix tests gets the trailing 0; the
            // check-character test below reads the original.
            if (idCard.charAt(idCard18.length()-1) == 'x' ||
                    idCard.charAt(idCard18.length()-1) == 'X')
                idCard18 = idCard18.substring(0,17) + "0";
        }

        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        if (!pattern.matcher(idCard18).matches()) {
            IdNumberWrong("checkNumber");
            return;
        }

        String idCard18_Area = "11x22x35x44x53x12x23x36x45x54x13x31x37x46x61x14x32x41x50x62x15x33x42x51x63x21x34x43x52x64x65x71x81x82x91";
        // The first two digits must occur somewhere in this x-separated list.
        if (!idCard18_Area.contains(idCard18.substring(0,2))) {
            IdNumberWrong("checkArea");
            return;
        }

        String sBirthday;
        int isAdult;
        try {
            sBirthday = idCard18.substring(6,14);
            // Non-lenient parsing rejects impossible dates such as 20010230 instead of rolling
            // them into March.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            sdf.setLenient(false);
            Date date = sdf.parse(sBirthday);
            Calendar cToday = Calendar.getInstance();
            cToday.setTime(today);
            if (date.after(today)) {
                IdNumberWrong("laterBirth");
                return;
            }

            // After parse, sdf's calendar holds the birth date. With a year difference of exactly
            // 18, the ID counts as adult only once today's month and day are strictly past the birth
            // month and day, so the 18th birthday itself still counts as a minor.
            if (cToday.get(Calendar.YEAR) - sdf.getCalendar().get(Calendar.YEAR) == 18) {
                // MONTH counts from 0, so for a birth on 15 March the birth side is 2*100+15 =
                // 215. On 16 March today gives 216 > 215, which is adult; on 15 March both sides
                // are 215, which is still a minor.
                if (cToday.get(Calendar.MONTH) * 100 + cToday.get(Calendar.DAY_OF_MONTH)
                        > sdf.getCalendar().get(Calendar.MONTH) * 100 + sdf.getCalendar().get(Calendar.DAY_OF_MONTH)) {
                    isAdult = 1;
                }else{
                    isAdult = 0;
                }
            } else if ((cToday.get(Calendar.YEAR) - sdf.getCalendar().get(Calendar.YEAR)) >= 18) {
                isAdult = 1;
            } else {
                isAdult = 0;
            }

        } catch (ParseException e) {
            IdNumberWrong("birthWrong");
            return;
        }

        String[] ValCodeArr = {"1", "0", "x", "9", "8", "7", "6", "5", "4", "3", "2"};
        int[] Wi = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
        // The first 17 digits are multiplied by their Wi weights and summed, and the sum mod 11
        // indexes ValCodeArr. For example, a sum of 189 gives 189 % 11 = 2, so the last character
        // must be x. parseInt cannot fail here because the regex already required digits.
        char[] iChars = idCard.substring(0,18).toCharArray();
        int iSum17 = 0;
        for (int i = 0; i < 17; i++) {
            iSum17 += Wi[i] * Integer.parseInt(String.valueOf(iChars[i]));
        }

        // Lowercasing lets an upper-case X match the table's x.
        if (!(ValCodeArr[(iSum17%11)].equals(idCard.substring(17).toLowerCase()))) {
            IdNumberWrong("checkCodeWrong");
            return;
        }

        else {
            if (isAdult != 0) {
                IdentitySuccess();
            }
            else {
                IdentityDefeat();
            }
        }
    }

    /**
     * A failed connection reports NetworkError and skips the check. The date passed on is the
     * server's date cut to midnight by the format/parse round trip.
     */
    private void getNetworkTime(String idCard18, CheckIdentity listener) {
        mListener = listener;
        try {
            URL url = new URL("https://www.baidu.com");
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();
            // The age test therefore uses server time rather than the device clock.
            Date date = new Date(urlConnection.getDate());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            date = sdf.parse(sdf.format(date));

            CheckIDCard18(idCard18, date, listener);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            NetworkError();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a prior successful startCheckName this returns with no callback at all.
     */
    public  void startCheckId(String idCard18, CheckIdentity listener) {
        if (m_checkName)
            getNetworkTime(idCard18, listener);
    }

    private void IdentitySuccess() { mListener.CheckIdentitySuccess(); }
    private void IdentityDefeat() { mListener.CheckIdentityDefeat(); }
    private void IdNumberWrong(String type) { mListener.CheckIdNumberWrong(type); }
    private void NetworkError() { mListener.NetworkError(); }

    /**
     * Both outcomes reuse the ID callbacks. A valid name gives CheckIdentitySuccess; an invalid
     * one gives CheckIdNumberWrong("NameWrong") followed by CheckIdentityDefeat.
     */
    private void checkName(String playerName, CheckIdentity listener){
        mListener = listener;
        // matches() requires the whole string to be in this range, and the empty string also
        // matches, hence the extra test.
        Pattern pattern = Pattern.compile("[\\u4E00-\\u9FA5]*$");
        if (pattern.matcher(playerName).matches() && !playerName.equals("")) {
            m_checkName = true;
            IdentitySuccess();
        } else {
            IdNumberWrong("NameWrong");
            m_checkName = false;
            IdentityDefeat();
        }
    }

    public  void startCheckName(String playName, CheckIdentity listener){
        checkName(playName, listener);
    }

    /**
     * True only strictly between 08:00:00 and 22:00:00 today on the local device clock.
     */
    public static boolean isHealthTime(){
        Date date = new Date();
        Calendar cToday = Calendar.getInstance();
        Calendar cEightAm = Calendar.getInstance();
        Calendar cTenPm = Calendar.getInstance();
        cToday.setTime(date);
        cEightAm.set(Calendar.HOUR_OF_DAY, 8);
        cEightAm.set(Calendar.MINUTE, 0);
        cEightAm.set(Calendar.SECOND, 0);
        cTenPm.set(Calendar.HOUR_OF_DAY, 22);
        cTenPm.set(Calendar.MINUTE, 0);
        cTenPm.set(Calendar.SECOND, 0);
        return (cToday.after(cEightAm) && cToday.before(cTenPm));
    }

    public interface CheckIdentity{
        void CheckIdentitySuccess();
        void CheckIdentityDefeat();
        void CheckIdNumberWrong(String type);
        void NetworkError();
    }
}
