/*
 * Keeps five fixed tables that pair a number string with an emoji, and converts message text
 * between three forms: "<img src="eN">" tags, plain emoji characters, and either HTML image tags
 * or ImageSpans that point at drawables named "e" plus the number. makeEmojiArr must run first. It
 * fills the tables and then calls arrayToHash, which builds the shared reverse map from emoji text
 * to number. Until then, the table-based methods throw on the null arrays, and the map-based ones
 * find nothing and return the text unchanged. The class also has a separate helper that shortens a
 * stored timestamp for display by comparing it with the current date.
 */
package com.prisatia.messenger.include;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ImageSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * All state is static and shared by every caller; only makeEmojiArr and arrayToHash write the five
 * tables and the map.
 */
public class EmojiLists {

    /**
     * Each row has two cells. Cell 0 is the number string that goes after "e" in tag and drawable
     * names, and replaceEmoji also uses it inside "&#N;". Cell 1 is the emoji text. The field
     * stays null until makeEmojiArr runs, and every loop over it throws until then.
     */
    public static String[][]  peopleBlock;
    /**
     * Same two-cell row layout as peopleBlock, with 116 rows once makeEmojiArr has run.
     */
    public static String[][]  natureBlock;
    /**
     * Same two-cell row layout as peopleBlock, with 101 rows once makeEmojiArr has run.
     */
    public static String[][]  placesBlock;
    /**
     * Same two-cell row layout as peopleBlock, with 230 rows once makeEmojiArr has run.
     */
    public static String[][]  objectsBlock;
    /**
     * Same two-cell row layout as peopleBlock, with 209 rows once makeEmojiArr has run.
     */
    public static String[][]  symbolsBlock;
    /**
     * Reverse index from emoji text (one or two chars) to its number string, filled only by
     * arrayToHash. It is empty at class load, so emojiStringToImg and emojiStringToSpan leave
     * every character alone until makeEmojiArr has run.
     */
    static Map<String, String> map = new HashMap<String, String>();

    /**
     * Formats a "yyyy-MM-dd HH:mm:ss" string at three levels of detail. A time on the current day
     * gives only "kk:mm", a time in the current year gives "MMM-dd kk:mm", and anything else gives
     * "MMM-dd-yyyy kk:mm". The empty string returns the empty string.
     */
    public static String shortDateFormat(String strFormattedDate)
    {
        // Only the empty string is caught here; a null argument throws NullPointerException
        // because equals is called on it.
        if (strFormattedDate.equals(""))
            return "";
        // The quoted space matches the literal blank between date and time. A new formatter is
        // made on each call, so no SimpleDateFormat instance is shared between callers.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
        // Both dates start as the current moment. dt keeps that value if parsing fails, so an
        // unreadable string is shown as the current time in the short "kk:mm" form rather than
        // failing.
        Calendar calender = Calendar.getInstance();
        Date dt = calender.getTime();
        Date currDateSpecial = calender.getTime();
        // SimpleDateFormat.parse is lenient by default and reads only as much of the string as the
        // pattern needs, so out-of-range fields roll over and trailing text is ignored.
        try {
            dt = formatter.parse(strFormattedDate);
        } catch (ParseException e) {
            // The parse failure is printed and passed to SpellCheck.SendError, and then the method
            // carries on with dt still equal to now.
            e.printStackTrace();
            SpellCheck.SendError(e);

        }

        // Each field is formatted to its own string so that the checks below can compare date
        // parts as plain strings.
        String dateDay = DateFormat.format("dd", dt).toString();
        // MMM gives the abbreviated month name in the default locale. The same locale is used for
        // both dates, so the string comparison below stays consistent.
        String dateMonth = DateFormat.format("MMM", dt).toString();
        String dateYear = DateFormat.format("yyyy", dt).toString();
        // kk is the hour of the day in two digits and mm the minutes; together they form the time
        // part of every result.
        String dateHours = DateFormat.format("kk", dt).toString();
        String dateMinutes = DateFormat.format("mm", dt).toString();

        // Only the day, month and year of now are needed, because the result chooses its form by
        // comparing these three fields and never compares times.
        String currDateDay = DateFormat.format("dd", currDateSpecial).toString();
        String currDateMonth = DateFormat.format("MMM", currDateSpecial).toString();
        String currDateYear = DateFormat.format("yyyy", currDateSpecial).toString();

        // The full form is the default and is kept when the year differs from the current year.
        String shortDate = dateMonth + "-" + dateDay + "-" + dateYear + " " + dateHours+":"+dateMinutes;
        // In the same year the year is dropped. If the month name and the two-digit day also
        // match, only the time is kept, so a message from earlier today shows as something like
        // "14:07".
        if (dateYear.equals(currDateYear)) {
            shortDate = dateMonth + "-" + dateDay + " " + dateHours+":"+dateMinutes;

            // The month and the day are both checked because the day string alone also matches the
            // same day of another month.
            if (dateMonth.equals(currDateMonth) && dateDay.equals(currDateDay)) shortDate = dateHours+":"+dateMinutes;
        }

        return shortDate;
    }



    public void sendException() {
    }

    /**
     * Fills all five tables with fixed rows, in the order people, nature, objects, places,
     * symbols, and then builds the map. Call it before replaceEmoji or emojiImgToString, or they
     * throw on null arrays, and before the two map-based methods, or they change nothing. A second
     * call allocates new arrays and writes the same map entries again.
     */
    public static void makeEmojiArr() {
        // The array has 188 rows, and the statements below assign every index from 0 to 187. A row
        // left unassigned would stay null and make every later loop throw when it reads row[i][0].
        peopleBlock = new String[188][2];
        // Every row in these tables follows the pattern shown here: the number string goes in cell
        // 0 and the emoji text in cell 1.
        peopleBlock[0][0] = "128516";
        peopleBlock[0][1] = "😄";

        peopleBlock[1][0] = "128515";
        peopleBlock[1][1] = "😃";

        peopleBlock[2][0] = "128512";
        peopleBlock[2][1] = "😀";

        peopleBlock[3][0] = "128522";
        peopleBlock[3][1] = "😊";

        peopleBlock[4][0] = "9786";
        peopleBlock[4][1] = "☺";

        peopleBlock[5][0] = "128521";
        peopleBlock[5][1] = "😉";

        peopleBlock[6][0] = "128525";
        peopleBlock[6][1] = "😍";

        peopleBlock[7][0] = "128536";
        peopleBlock[7][1] = "😘";

        peopleBlock[8][0] = "128538";
        peopleBlock[8][1] = "😚";

        peopleBlock[9][0] = "128535";
        peopleBlock[9][1] = "😗";

        peopleBlock[10][0] = "128537";
        peopleBlock[10][1] = "😙";

        peopleBlock[11][0] = "128540";
        peopleBlock[11][1] = "😜";

        peopleBlock[12][0] = "128541";
        peopleBlock[12][1] = "😝";

        peopleBlock[13][0] = "128539";
        peopleBlock[13][1] = "😛";

        peopleBlock[14][0] = "128563";
        peopleBlock[14][1] = "😳";

        peopleBlock[15][0] = "128513";
        peopleBlock[15][1] = "😁";

        peopleBlock[16][0] = "128532";
        peopleBlock[16][1] = "😔";

        peopleBlock[17][0] = "128524";
        peopleBlock[17][1] = "😌";

        peopleBlock[18][0] = "128530";
        peopleBlock[18][1] = "😒";

        peopleBlock[19][0] = "128542";
        peopleBlock[19][1] = "😞";

        peopleBlock[20][0] = "128547";
        peopleBlock[20][1] = "😣";

        peopleBlock[21][0] = "128546";
        peopleBlock[21][1] = "😢";

        peopleBlock[22][0] = "128514";
        peopleBlock[22][1] = "😂";

        peopleBlock[23][0] = "128557";
        peopleBlock[23][1] = "😭";

        peopleBlock[24][0] = "128554";
        peopleBlock[24][1] = "😪";

        peopleBlock[25][0] = "128549";
        peopleBlock[25][1] = "😥";

        peopleBlock[26][0] = "128560";
        peopleBlock[26][1] = "😰";

        peopleBlock[27][0] = "128517";
        peopleBlock[27][1] = "😅";

        peopleBlock[28][0] = "128531";
        peopleBlock[28][1] = "😓";

        peopleBlock[29][0] = "128553";
        peopleBlock[29][1] = "😩";

        peopleBlock[30][0] = "128555";
        peopleBlock[30][1] = "😫";

        peopleBlock[31][0] = "128552";
        peopleBlock[31][1] = "😨";

        peopleBlock[32][0] = "128561";
        peopleBlock[32][1] = "😱";

        peopleBlock[33][0] = "128544";
        peopleBlock[33][1] = "😠";

        peopleBlock[34][0] = "128545";
        peopleBlock[34][1] = "😡";

        peopleBlock[35][0] = "128548";
        peopleBlock[35][1] = "😤";

        peopleBlock[36][0] = "128534";
        peopleBlock[36][1] = "😖";

        peopleBlock[37][0] = "128518";
        peopleBlock[37][1] = "😆";

        peopleBlock[38][0] = "128523";
        peopleBlock[38][1] = "😋";

        peopleBlock[39][0] = "128567";
        peopleBlock[39][1] = "😷";

        peopleBlock[40][0] = "128526";
        peopleBlock[40][1] = "😎";

        peopleBlock[41][0] = "128564";
        peopleBlock[41][1] = "😴";

        peopleBlock[42][0] = "128565";
        peopleBlock[42][1] = "😵";

        peopleBlock[43][0] = "128562";
        peopleBlock[43][1] = "😲";

        peopleBlock[44][0] = "128543";
        peopleBlock[44][1] = "😟";

        peopleBlock[45][0] = "128550";
        peopleBlock[45][1] = "😦";

        peopleBlock[46][0] = "128551";
        peopleBlock[46][1] = "😧";

        peopleBlock[47][0] = "128520";
        peopleBlock[47][1] = "😈";

        peopleBlock[48][0] = "128127";
        peopleBlock[48][1] = "👿";

        peopleBlock[49][0] = "128558";
        peopleBlock[49][1] = "😮";

        peopleBlock[50][0] = "128556";
        peopleBlock[50][1] = "😬";

        peopleBlock[51][0] = "128528";
        peopleBlock[51][1] = "😐";

        peopleBlock[52][0] = "128533";
        peopleBlock[52][1] = "😕";

        peopleBlock[53][0] = "128559";
        peopleBlock[53][1] = "😯";

        peopleBlock[54][0] = "128566";
        peopleBlock[54][1] = "😶";

        peopleBlock[55][0] = "128519";
        peopleBlock[55][1] = "😇";

        peopleBlock[56][0] = "128527";
        peopleBlock[56][1] = "😏";

        peopleBlock[57][0] = "128529";
        peopleBlock[57][1] = "😑";

        peopleBlock[58][0] = "128114";
        peopleBlock[58][1] = "👲";

        peopleBlock[59][0] = "128115";
        peopleBlock[59][1] = "👳";

        peopleBlock[60][0] = "128110";
        peopleBlock[60][1] = "👮";

        peopleBlock[61][0] = "128119";
        peopleBlock[61][1] = "👷";

        peopleBlock[62][0] = "128130";
        peopleBlock[62][1] = "💂";

        peopleBlock[63][0] = "128118";
        peopleBlock[63][1] = "👶";

        peopleBlock[64][0] = "128102";
        peopleBlock[64][1] = "👦";

        peopleBlock[65][0] = "128103";
        peopleBlock[65][1] = "👧";

        peopleBlock[66][0] = "128104";
        peopleBlock[66][1] = "👨";

        peopleBlock[67][0] = "128105";
        peopleBlock[67][1] = "👩";

        peopleBlock[68][0] = "128116";
        peopleBlock[68][1] = "👴";

        peopleBlock[69][0] = "128117";
        peopleBlock[69][1] = "👵";

        peopleBlock[70][0] = "128113";
        peopleBlock[70][1] = "👱";

        peopleBlock[71][0] = "128124";
        peopleBlock[71][1] = "👼";

        peopleBlock[72][0] = "128120";
        peopleBlock[72][1] = "👸";

        peopleBlock[73][0] = "128570";
        peopleBlock[73][1] = "😺";

        peopleBlock[74][0] = "128568";
        peopleBlock[74][1] = "😸";

        peopleBlock[75][0] = "128571";
        peopleBlock[75][1] = "😻";

        peopleBlock[76][0] = "128573";
        peopleBlock[76][1] = "😽";

        peopleBlock[77][0] = "128572";
        peopleBlock[77][1] = "😼";

        peopleBlock[78][0] = "128576";
        peopleBlock[78][1] = "🙀";

        peopleBlock[79][0] = "128575";
        peopleBlock[79][1] = "😿";

        peopleBlock[80][0] = "128569";
        peopleBlock[80][1] = "😹";

        peopleBlock[81][0] = "128574";
        peopleBlock[81][1] = "😾";

        // Row 187 is assigned between rows 81 and 82. Loops run by array index, not by position in
        // this method, so the row is still visited last in every loop over peopleBlock.
        peopleBlock[187][0] = "128121";
        peopleBlock[187][1] = "👹";

        peopleBlock[82][0] = "128122";
        peopleBlock[82][1] = "👺";

        peopleBlock[83][0] = "128584";
        peopleBlock[83][1] = "🙈";

        peopleBlock[84][0] = "128585";
        peopleBlock[84][1] = "🙉";

        peopleBlock[85][0] = "128586";
        peopleBlock[85][1] = "🙊";

        peopleBlock[86][0] = "128128";
        peopleBlock[86][1] = "💀";

        peopleBlock[87][0] = "128125";
        peopleBlock[87][1] = "👽";

        peopleBlock[88][0] = "128169";
        peopleBlock[88][1] = "💩";

        peopleBlock[89][0] = "128293";
        peopleBlock[89][1] = "🔥";

        peopleBlock[90][0] = "10024";
        peopleBlock[90][1] = "✨";

        peopleBlock[91][0] = "127775";
        peopleBlock[91][1] = "🌟";

        peopleBlock[92][0] = "128171";
        peopleBlock[92][1] = "💫";

        peopleBlock[93][0] = "128165";
        peopleBlock[93][1] = "💥";

        peopleBlock[94][0] = "128162";
        peopleBlock[94][1] = "💢";

        peopleBlock[95][0] = "128166";
        peopleBlock[95][1] = "💦";

        peopleBlock[96][0] = "128167";
        peopleBlock[96][1] = "💧";

        peopleBlock[97][0] = "128164";
        peopleBlock[97][1] = "💤";

        peopleBlock[98][0] = "128168";
        peopleBlock[98][1] = "💨";

        peopleBlock[99][0] = "128066";
        peopleBlock[99][1] = "👂";

        peopleBlock[100][0] = "128064";
        peopleBlock[100][1] = "👀";

        peopleBlock[101][0] = "128067";
        peopleBlock[101][1] = "👃";

        peopleBlock[102][0] = "128069";
        peopleBlock[102][1] = "👅";

        peopleBlock[103][0] = "128068";
        peopleBlock[103][1] = "👄";

        peopleBlock[104][0] = "128077";
        peopleBlock[104][1] = "👍";

        peopleBlock[105][0] = "128078";
        peopleBlock[105][1] = "👎";

        peopleBlock[106][0] = "128076";
        peopleBlock[106][1] = "👌";

        peopleBlock[107][0] = "128074";
        peopleBlock[107][1] = "👊";

        peopleBlock[108][0] = "9994";
        peopleBlock[108][1] = "✊";

        peopleBlock[109][0] = "9996";
        peopleBlock[109][1] = "✌";

        peopleBlock[110][0] = "128075";
        peopleBlock[110][1] = "👋";

        peopleBlock[111][0] = "9995";
        peopleBlock[111][1] = "✋";

        peopleBlock[112][0] = "128080";
        peopleBlock[112][1] = "👐";

        peopleBlock[113][0] = "128070";
        peopleBlock[113][1] = "👆";

        peopleBlock[114][0] = "128071";
        peopleBlock[114][1] = "👇";

        peopleBlock[115][0] = "128073";
        peopleBlock[115][1] = "👉";

        peopleBlock[116][0] = "128072";
        peopleBlock[116][1] = "👈";

        peopleBlock[117][0] = "128588";
        peopleBlock[117][1] = "🙌";

        peopleBlock[118][0] = "128591";
        peopleBlock[118][1] = "🙏";

        peopleBlock[119][0] = "9757";
        peopleBlock[119][1] = "☝";

        peopleBlock[120][0] = "128079";
        peopleBlock[120][1] = "👏";

        peopleBlock[121][0] = "128170";
        peopleBlock[121][1] = "💪";

        peopleBlock[122][0] = "128694";
        peopleBlock[122][1] = "🚶";

        peopleBlock[123][0] = "127939";
        peopleBlock[123][1] = "🏃";

        peopleBlock[124][0] = "128131";
        peopleBlock[124][1] = "💃";

        peopleBlock[125][0] = "128107";
        peopleBlock[125][1] = "👫";

        peopleBlock[126][0] = "128106";
        peopleBlock[126][1] = "👪";

        peopleBlock[127][0] = "128108";
        peopleBlock[127][1] = "👬";

        peopleBlock[128][0] = "128109";
        peopleBlock[128][1] = "👭";

        peopleBlock[129][0] = "128143";
        peopleBlock[129][1] = "💏";

        peopleBlock[130][0] = "128145";
        peopleBlock[130][1] = "💑";

        peopleBlock[131][0] = "128111";
        peopleBlock[131][1] = "👯";

        peopleBlock[132][0] = "128582";
        peopleBlock[132][1] = "🙆";

        peopleBlock[133][0] = "128581";
        peopleBlock[133][1] = "🙅";

        peopleBlock[134][0] = "128129";
        peopleBlock[134][1] = "💁";

        peopleBlock[135][0] = "128587";
        peopleBlock[135][1] = "🙋";

        peopleBlock[136][0] = "128134";
        peopleBlock[136][1] = "💆";

        peopleBlock[137][0] = "128135";
        peopleBlock[137][1] = "💇";

        peopleBlock[138][0] = "128133";
        peopleBlock[138][1] = "💅";

        peopleBlock[139][0] = "128112";
        peopleBlock[139][1] = "👰";

        peopleBlock[140][0] = "128590";
        peopleBlock[140][1] = "🙎";

        peopleBlock[141][0] = "128589";
        peopleBlock[141][1] = "🙍";

        peopleBlock[142][0] = "128583";
        peopleBlock[142][1] = "🙇";

        peopleBlock[143][0] = "127913";
        peopleBlock[143][1] = "🎩";

        peopleBlock[144][0] = "128081";
        peopleBlock[144][1] = "👑";

        peopleBlock[145][0] = "128082";
        peopleBlock[145][1] = "👒";

        peopleBlock[146][0] = "128095";
        peopleBlock[146][1] = "👟";

        peopleBlock[147][0] = "128094";
        peopleBlock[147][1] = "👞";

        peopleBlock[148][0] = "128097";
        peopleBlock[148][1] = "👡";

        peopleBlock[149][0] = "128096";
        peopleBlock[149][1] = "👠";

        peopleBlock[150][0] = "128098";
        peopleBlock[150][1] = "👢";

        peopleBlock[151][0] = "128085";
        peopleBlock[151][1] = "👕";

        peopleBlock[152][0] = "128084";
        peopleBlock[152][1] = "👔";

        peopleBlock[153][0] = "128090";
        peopleBlock[153][1] = "👚";

        peopleBlock[154][0] = "128087";
        peopleBlock[154][1] = "👗";

        peopleBlock[155][0] = "127933";
        peopleBlock[155][1] = "🎽";

        peopleBlock[156][0] = "128086";
        peopleBlock[156][1] = "👖";

        peopleBlock[157][0] = "128088";
        peopleBlock[157][1] = "👘";

        peopleBlock[158][0] = "128089";
        peopleBlock[158][1] = "👙";

        peopleBlock[159][0] = "128188";
        peopleBlock[159][1] = "💼";

        peopleBlock[160][0] = "128092";
        peopleBlock[160][1] = "👜";

        peopleBlock[161][0] = "128093";
        peopleBlock[161][1] = "👝";

        peopleBlock[162][0] = "128091";
        peopleBlock[162][1] = "👛";

        peopleBlock[163][0] = "128083";
        peopleBlock[163][1] = "👓";

        peopleBlock[164][0] = "127872";
        peopleBlock[164][1] = "🎀";

        peopleBlock[165][0] = "127746";
        peopleBlock[165][1] = "🌂";

        peopleBlock[166][0] = "128132";
        peopleBlock[166][1] = "💄";

        peopleBlock[167][0] = "128155";
        peopleBlock[167][1] = "💛";

        peopleBlock[168][0] = "128153";
        peopleBlock[168][1] = "💙";

        peopleBlock[169][0] = "128156";
        peopleBlock[169][1] = "💜";

        peopleBlock[170][0] = "128154";
        peopleBlock[170][1] = "💚";

        peopleBlock[171][0] = "10084";
        peopleBlock[171][1] = "❤";

        peopleBlock[172][0] = "128148";
        peopleBlock[172][1] = "💔";

        peopleBlock[173][0] = "128151";
        peopleBlock[173][1] = "💗";

        peopleBlock[174][0] = "128149";
        peopleBlock[174][1] = "💕";

        peopleBlock[175][0] = "128150";
        peopleBlock[175][1] = "💖";

        peopleBlock[176][0] = "128158";
        peopleBlock[176][1] = "💞";

        peopleBlock[177][0] = "128152";
        peopleBlock[177][1] = "💘";

        peopleBlock[178][0] = "128140";
        peopleBlock[178][1] = "💌";

        peopleBlock[179][0] = "128139";
        peopleBlock[179][1] = "💋";

        peopleBlock[180][0] = "128141";
        peopleBlock[180][1] = "💍";

        peopleBlock[181][0] = "128142";
        peopleBlock[181][1] = "💎";

        peopleBlock[182][0] = "128100";
        peopleBlock[182][1] = "👤";

        peopleBlock[183][0] = "128101";
        peopleBlock[183][1] = "👥";

        peopleBlock[184][0] = "128172";
        peopleBlock[184][1] = "💬";

        peopleBlock[185][0] = "128099";
        peopleBlock[185][1] = "👣";

        peopleBlock[186][0] = "128173";
        peopleBlock[186][1] = "💭";

        // 116 rows, indices 0 to 115, all assigned below.
        natureBlock = new String[116][2];
        natureBlock[0][0] = "128054";
        natureBlock[0][1] = "🐶";

        natureBlock[1][0] = "128058";
        natureBlock[1][1] = "🐺";

        natureBlock[2][0] = "128049";
        natureBlock[2][1] = "🐱";

        natureBlock[3][0] = "128045";
        natureBlock[3][1] = "🐭";

        natureBlock[4][0] = "128057";
        natureBlock[4][1] = "🐹";

        natureBlock[5][0] = "128048";
        natureBlock[5][1] = "🐰";

        natureBlock[6][0] = "128056";
        natureBlock[6][1] = "🐸";

        natureBlock[7][0] = "128047";
        natureBlock[7][1] = "🐯";

        natureBlock[8][0] = "128040";
        natureBlock[8][1] = "🐨";

        natureBlock[9][0] = "128059";
        natureBlock[9][1] = "🐻";

        natureBlock[10][0] = "128055";
        natureBlock[10][1] = "🐷";

        natureBlock[11][0] = "128061";
        natureBlock[11][1] = "🐽";

        natureBlock[12][0] = "128046";
        natureBlock[12][1] = "🐮";

        natureBlock[13][0] = "128023";
        natureBlock[13][1] = "🐗";

        natureBlock[14][0] = "128053";
        natureBlock[14][1] = "🐵";

        natureBlock[15][0] = "128018";
        natureBlock[15][1] = "🐒";

        natureBlock[16][0] = "128052";
        natureBlock[16][1] = "🐴";

        natureBlock[17][0] = "128017";
        natureBlock[17][1] = "🐑";

        natureBlock[18][0] = "128024";
        natureBlock[18][1] = "🐘";

        natureBlock[19][0] = "128060";
        natureBlock[19][1] = "🐼";

        natureBlock[20][0] = "128039";
        natureBlock[20][1] = "🐧";

        natureBlock[21][0] = "128038";
        natureBlock[21][1] = "🐦";

        natureBlock[22][0] = "128036";
        natureBlock[22][1] = "🐤";

        natureBlock[23][0] = "128037";
        natureBlock[23][1] = "🐥";

        natureBlock[24][0] = "128035";
        natureBlock[24][1] = "🐣";

        natureBlock[25][0] = "128020";
        natureBlock[25][1] = "🐔";

        natureBlock[26][0] = "128013";
        natureBlock[26][1] = "🐍";

        natureBlock[27][0] = "128034";
        natureBlock[27][1] = "🐢";

        natureBlock[28][0] = "128027";
        natureBlock[28][1] = "🐛";

        natureBlock[29][0] = "128029";
        natureBlock[29][1] = "🐝";

        natureBlock[30][0] = "128028";
        natureBlock[30][1] = "🐜";

        natureBlock[31][0] = "128030";
        natureBlock[31][1] = "🐞";

        natureBlock[32][0] = "128012";
        natureBlock[32][1] = "🐌";

        natureBlock[33][0] = "128025";
        natureBlock[33][1] = "🐙";

        natureBlock[34][0] = "128026";
        natureBlock[34][1] = "🐚";

        natureBlock[35][0] = "128032";
        natureBlock[35][1] = "🐠";

        natureBlock[36][0] = "128031";
        natureBlock[36][1] = "🐟";

        natureBlock[37][0] = "128044";
        natureBlock[37][1] = "🐬";

        natureBlock[38][0] = "128051";
        natureBlock[38][1] = "🐳";

        natureBlock[39][0] = "128011";
        natureBlock[39][1] = "🐋";

        natureBlock[40][0] = "128004";
        natureBlock[40][1] = "🐄";

        natureBlock[41][0] = "128015";
        natureBlock[41][1] = "🐏";

        natureBlock[42][0] = "128000";
        natureBlock[42][1] = "🐀";

        natureBlock[43][0] = "128003";
        natureBlock[43][1] = "🐃";

        natureBlock[44][0] = "128005";
        natureBlock[44][1] = "🐅";

        natureBlock[45][0] = "128007";
        natureBlock[45][1] = "🐇";

        natureBlock[46][0] = "128009";
        natureBlock[46][1] = "🐉";

        natureBlock[47][0] = "128014";
        natureBlock[47][1] = "🐎";

        natureBlock[48][0] = "128016";
        natureBlock[48][1] = "🐐";

        natureBlock[49][0] = "128019";
        natureBlock[49][1] = "🐓";

        natureBlock[50][0] = "128021";
        natureBlock[50][1] = "🐕";

        natureBlock[51][0] = "128022";
        natureBlock[51][1] = "🐖";

        natureBlock[52][0] = "128001";
        natureBlock[52][1] = "🐁";

        natureBlock[53][0] = "128002";
        natureBlock[53][1] = "🐂";

        natureBlock[54][0] = "128050";
        natureBlock[54][1] = "🐲";

        natureBlock[55][0] = "128033";
        natureBlock[55][1] = "🐡";

        natureBlock[56][0] = "128010";
        natureBlock[56][1] = "🐊";

        natureBlock[57][0] = "128043";
        natureBlock[57][1] = "🐫";

        natureBlock[58][0] = "128042";
        natureBlock[58][1] = "🐪";

        natureBlock[59][0] = "128006";
        natureBlock[59][1] = "🐆";

        natureBlock[60][0] = "128008";
        natureBlock[60][1] = "🐈";

        natureBlock[61][0] = "128041";
        natureBlock[61][1] = "🐩";

        natureBlock[62][0] = "128062";
        natureBlock[62][1] = "🐾";

        natureBlock[63][0] = "128144";
        natureBlock[63][1] = "💐";

        natureBlock[64][0] = "127800";
        natureBlock[64][1] = "🌸";

        natureBlock[65][0] = "127799";
        natureBlock[65][1] = "🌷";

        natureBlock[66][0] = "127808";
        natureBlock[66][1] = "🍀";

        natureBlock[67][0] = "127801";
        natureBlock[67][1] = "🌹";

        natureBlock[68][0] = "127803";
        natureBlock[68][1] = "🌻";

        natureBlock[69][0] = "127802";
        natureBlock[69][1] = "🌺";

        natureBlock[70][0] = "127809";
        natureBlock[70][1] = "🍁";

        natureBlock[71][0] = "127811";
        natureBlock[71][1] = "🍃";

        natureBlock[72][0] = "127810";
        natureBlock[72][1] = "🍂";

        natureBlock[73][0] = "127807";
        natureBlock[73][1] = "🌿";

        natureBlock[74][0] = "127806";
        natureBlock[74][1] = "🌾";

        natureBlock[75][0] = "127812";
        natureBlock[75][1] = "🍄";

        natureBlock[76][0] = "127797";
        natureBlock[76][1] = "🌵";

        natureBlock[77][0] = "127796";
        natureBlock[77][1] = "🌴";

        natureBlock[78][0] = "127794";
        natureBlock[78][1] = "🌲";

        natureBlock[79][0] = "127795";
        natureBlock[79][1] = "🌳";

        natureBlock[80][0] = "127792";
        natureBlock[80][1] = "🌰";

        natureBlock[81][0] = "127793";
        natureBlock[81][1] = "🌱";

        natureBlock[82][0] = "127804";
        natureBlock[82][1] = "🌼";

        natureBlock[83][0] = "127760";
        natureBlock[83][1] = "🌐";

        natureBlock[84][0] = "127774";
        natureBlock[84][1] = "🌞";

        natureBlock[85][0] = "127773";
        natureBlock[85][1] = "🌝";

        natureBlock[86][0] = "127770";
        natureBlock[86][1] = "🌚";

        natureBlock[87][0] = "127761";
        natureBlock[87][1] = "🌑";

        natureBlock[88][0] = "127762";
        natureBlock[88][1] = "🌒";

        natureBlock[89][0] = "127763";
        natureBlock[89][1] = "🌓";

        natureBlock[90][0] = "127764";
        natureBlock[90][1] = "🌔";

        natureBlock[91][0] = "127765";
        natureBlock[91][1] = "🌕";

        natureBlock[92][0] = "127766";
        natureBlock[92][1] = "🌖";

        natureBlock[93][0] = "127767";
        natureBlock[93][1] = "🌗";

        natureBlock[94][0] = "127768";
        natureBlock[94][1] = "🌘";

        natureBlock[95][0] = "127772";
        natureBlock[95][1] = "🌜";

        natureBlock[96][0] = "127771";
        natureBlock[96][1] = "🌛";

        natureBlock[97][0] = "127769";
        natureBlock[97][1] = "🌙";

        natureBlock[98][0] = "127757";
        natureBlock[98][1] = "🌍";

        natureBlock[99][0] = "127758";
        natureBlock[99][1] = "🌎";

        natureBlock[100][0] = "127759";
        natureBlock[100][1] = "🌏";

        natureBlock[101][0] = "127755";
        natureBlock[101][1] = "🌋";

        natureBlock[102][0] = "127756";
        natureBlock[102][1] = "🌌";

        natureBlock[103][0] = "127776";
        natureBlock[103][1] = "🌠";

        natureBlock[104][0] = "11088";
        natureBlock[104][1] = "⭐";

        natureBlock[105][0] = "9728";
        natureBlock[105][1] = "☀";

        natureBlock[106][0] = "9925";
        natureBlock[106][1] = "⛅";

        natureBlock[107][0] = "9729";
        natureBlock[107][1] = "☁";

        natureBlock[108][0] = "9889";
        natureBlock[108][1] = "⚡";

        natureBlock[109][0] = "9748";
        natureBlock[109][1] = "☔";

        natureBlock[110][0] = "10052";
        natureBlock[110][1] = "❄";

        natureBlock[111][0] = "9924";
        natureBlock[111][1] = "⛄";

        natureBlock[112][0] = "127744";
        natureBlock[112][1] = "🌀";

        natureBlock[113][0] = "127745";
        natureBlock[113][1] = "🌁";

        natureBlock[114][0] = "127752";
        natureBlock[114][1] = "🌈";

        natureBlock[115][0] = "127754";
        natureBlock[115][1] = "🌊";

        // Objects are filled before places here, but arrayToHash, replaceEmoji and
        // emojiImgToString all visit places first. Visit order matters only when the same emoji
        // text appears in two rows, where the later put into the map wins.
        objectsBlock = new String[230][2];
        objectsBlock[0][0] = "127885";
        objectsBlock[0][1] = "🎍";

        objectsBlock[1][0] = "128157";
        objectsBlock[1][1] = "💝";

        objectsBlock[2][0] = "127886";
        objectsBlock[2][1] = "🎎";

        objectsBlock[3][0] = "127890";
        objectsBlock[3][1] = "🎒";

        objectsBlock[4][0] = "127891";
        objectsBlock[4][1] = "🎓";

        objectsBlock[5][0] = "127887";
        objectsBlock[5][1] = "🎏";

        objectsBlock[6][0] = "127878";
        objectsBlock[6][1] = "🎆";

        objectsBlock[7][0] = "127879";
        objectsBlock[7][1] = "🎇";

        objectsBlock[8][0] = "127888";
        objectsBlock[8][1] = "🎐";

        objectsBlock[9][0] = "127889";
        objectsBlock[9][1] = "🎑";

        objectsBlock[10][0] = "127875";
        objectsBlock[10][1] = "🎃";

        objectsBlock[11][0] = "128123";
        objectsBlock[11][1] = "👻";

        objectsBlock[12][0] = "127877";
        objectsBlock[12][1] = "🎅";

        objectsBlock[13][0] = "127876";
        objectsBlock[13][1] = "🎄";

        objectsBlock[14][0] = "127873";
        objectsBlock[14][1] = "🎁";

        objectsBlock[15][0] = "127883";
        objectsBlock[15][1] = "🎋";

        objectsBlock[16][0] = "127881";
        objectsBlock[16][1] = "🎉";

        objectsBlock[17][0] = "127882";
        objectsBlock[17][1] = "🎊";

        objectsBlock[18][0] = "127880";
        objectsBlock[18][1] = "🎈";

        objectsBlock[19][0] = "127884";
        objectsBlock[19][1] = "🎌";

        objectsBlock[20][0] = "128302";
        objectsBlock[20][1] = "🔮";

        objectsBlock[21][0] = "127909";
        objectsBlock[21][1] = "🎥";

        objectsBlock[22][0] = "128247";
        objectsBlock[22][1] = "📷";

        objectsBlock[23][0] = "128249";
        objectsBlock[23][1] = "📹";

        objectsBlock[24][0] = "128252";
        objectsBlock[24][1] = "📼";

        objectsBlock[25][0] = "128191";
        objectsBlock[25][1] = "💿";

        objectsBlock[26][0] = "128192";
        objectsBlock[26][1] = "📀";

        objectsBlock[27][0] = "128189";
        objectsBlock[27][1] = "💽";

        objectsBlock[28][0] = "128190";
        objectsBlock[28][1] = "💾";

        objectsBlock[29][0] = "128187";
        objectsBlock[29][1] = "💻";

        objectsBlock[30][0] = "128241";
        objectsBlock[30][1] = "📱";

        objectsBlock[31][0] = "9742";
        objectsBlock[31][1] = "☎";

        objectsBlock[32][0] = "128222";
        objectsBlock[32][1] = "📞";

        objectsBlock[33][0] = "128223";
        objectsBlock[33][1] = "📟";

        objectsBlock[34][0] = "128224";
        objectsBlock[34][1] = "📠";

        objectsBlock[35][0] = "128225";
        objectsBlock[35][1] = "📡";

        objectsBlock[36][0] = "128250";
        objectsBlock[36][1] = "📺";

        objectsBlock[37][0] = "128251";
        objectsBlock[37][1] = "📻";

        objectsBlock[38][0] = "128266";
        objectsBlock[38][1] = "🔊";

        objectsBlock[39][0] = "128265";
        objectsBlock[39][1] = "🔉";

        objectsBlock[40][0] = "128264";
        objectsBlock[40][1] = "🔈";

        objectsBlock[41][0] = "128263";
        objectsBlock[41][1] = "🔇";

        objectsBlock[42][0] = "128276";
        objectsBlock[42][1] = "🔔";

        objectsBlock[43][0] = "128277";
        objectsBlock[43][1] = "🔕";

        objectsBlock[44][0] = "128226";
        objectsBlock[44][1] = "📢";

        objectsBlock[45][0] = "128227";
        objectsBlock[45][1] = "📣";

        objectsBlock[46][0] = "9203";
        objectsBlock[46][1] = "⏳";

        objectsBlock[47][0] = "8987";
        objectsBlock[47][1] = "⌛";

        objectsBlock[48][0] = "9200";
        objectsBlock[48][1] = "⏰";

        objectsBlock[49][0] = "8986";
        objectsBlock[49][1] = "⌚";

        objectsBlock[50][0] = "128275";
        objectsBlock[50][1] = "🔓";

        objectsBlock[51][0] = "128274";
        objectsBlock[51][1] = "🔒";

        objectsBlock[52][0] = "128271";
        objectsBlock[52][1] = "🔏";

        objectsBlock[53][0] = "128272";
        objectsBlock[53][1] = "🔐";

        objectsBlock[54][0] = "128273";
        objectsBlock[54][1] = "🔑";

        objectsBlock[55][0] = "128270";
        objectsBlock[55][1] = "🔎";

        objectsBlock[56][0] = "128161";
        objectsBlock[56][1] = "💡";

        objectsBlock[57][0] = "128294";
        objectsBlock[57][1] = "🔦";

        objectsBlock[58][0] = "128262";
        objectsBlock[58][1] = "🔆";

        objectsBlock[59][0] = "128261";
        objectsBlock[59][1] = "🔅";

        objectsBlock[60][0] = "128268";
        objectsBlock[60][1] = "🔌";

        objectsBlock[61][0] = "128267";
        objectsBlock[61][1] = "🔋";

        objectsBlock[62][0] = "128269";
        objectsBlock[62][1] = "🔍";

        objectsBlock[63][0] = "128705";
        objectsBlock[63][1] = "🛁";

        objectsBlock[64][0] = "128704";
        objectsBlock[64][1] = "🛀";

        objectsBlock[65][0] = "128703";
        objectsBlock[65][1] = "🚿";

        objectsBlock[66][0] = "128701";
        objectsBlock[66][1] = "🚽";

        objectsBlock[67][0] = "128295";
        objectsBlock[67][1] = "🔧";

        objectsBlock[68][0] = "128297";
        objectsBlock[68][1] = "🔩";

        objectsBlock[69][0] = "128296";
        objectsBlock[69][1] = "🔨";

        objectsBlock[70][0] = "128682";
        objectsBlock[70][1] = "🚪";

        objectsBlock[71][0] = "128684";
        objectsBlock[71][1] = "🚬";

        objectsBlock[72][0] = "128163";
        objectsBlock[72][1] = "💣";

        objectsBlock[73][0] = "128299";
        objectsBlock[73][1] = "🔫";

        objectsBlock[74][0] = "128298";
        objectsBlock[74][1] = "🔪";

        objectsBlock[75][0] = "128138";
        objectsBlock[75][1] = "💊";

        objectsBlock[76][0] = "128137";
        objectsBlock[76][1] = "💉";

        objectsBlock[77][0] = "128176";
        objectsBlock[77][1] = "💰";

        objectsBlock[78][0] = "128180";
        objectsBlock[78][1] = "💴";

        objectsBlock[79][0] = "128181";
        objectsBlock[79][1] = "💵";

        objectsBlock[80][0] = "128183";
        objectsBlock[80][1] = "💷";

        objectsBlock[81][0] = "128182";
        objectsBlock[81][1] = "💶";

        objectsBlock[82][0] = "128179";
        objectsBlock[82][1] = "💳";

        objectsBlock[83][0] = "128184";
        objectsBlock[83][1] = "💸";

        objectsBlock[84][0] = "128242";
        objectsBlock[84][1] = "📲";

        objectsBlock[85][0] = "128231";
        objectsBlock[85][1] = "📧";

        objectsBlock[86][0] = "128229";
        objectsBlock[86][1] = "📥";

        objectsBlock[87][0] = "128228";
        objectsBlock[87][1] = "📤";

        objectsBlock[88][0] = "9993";
        objectsBlock[88][1] = "✉";

        objectsBlock[89][0] = "128233";
        objectsBlock[89][1] = "📩";

        objectsBlock[90][0] = "128232";
        objectsBlock[90][1] = "📨";

        objectsBlock[91][0] = "128239";
        objectsBlock[91][1] = "📯";

        objectsBlock[92][0] = "128235";
        objectsBlock[92][1] = "📫";

        objectsBlock[93][0] = "128234";
        objectsBlock[93][1] = "📪";

        objectsBlock[94][0] = "128236";
        objectsBlock[94][1] = "📬";

        objectsBlock[95][0] = "128237";
        objectsBlock[95][1] = "📭";

        objectsBlock[96][0] = "128238";
        objectsBlock[96][1] = "📮";

        objectsBlock[97][0] = "128230";
        objectsBlock[97][1] = "📦";

        objectsBlock[98][0] = "128221";
        objectsBlock[98][1] = "📝";

        objectsBlock[99][0] = "128196";
        objectsBlock[99][1] = "📄";

        objectsBlock[100][0] = "128195";
        objectsBlock[100][1] = "📃";

        objectsBlock[101][0] = "128209";
        objectsBlock[101][1] = "📑";

        objectsBlock[102][0] = "128202";
        objectsBlock[102][1] = "📊";

        objectsBlock[103][0] = "128200";
        objectsBlock[103][1] = "📈";

        objectsBlock[104][0] = "128201";
        objectsBlock[104][1] = "📉";

        objectsBlock[105][0] = "128220";
        objectsBlock[105][1] = "📜";

        objectsBlock[106][0] = "128203";
        objectsBlock[106][1] = "📋";

        objectsBlock[107][0] = "128197";
        objectsBlock[107][1] = "📅";

        objectsBlock[108][0] = "128198";
        objectsBlock[108][1] = "📆";

        objectsBlock[109][0] = "128199";
        objectsBlock[109][1] = "📇";

        objectsBlock[110][0] = "128193";
        objectsBlock[110][1] = "📁";

        objectsBlock[111][0] = "128194";
        objectsBlock[111][1] = "📂";

        objectsBlock[112][0] = "9986";
        objectsBlock[112][1] = "✂";

        objectsBlock[113][0] = "128204";
        objectsBlock[113][1] = "📌";

        objectsBlock[114][0] = "128206";
        objectsBlock[114][1] = "📎";

        objectsBlock[115][0] = "10002";
        objectsBlock[115][1] = "✒";

        objectsBlock[116][0] = "9999";
        objectsBlock[116][1] = "✏";

        objectsBlock[117][0] = "128207";
        objectsBlock[117][1] = "📏";

        objectsBlock[118][0] = "128208";
        objectsBlock[118][1] = "📐";

        objectsBlock[119][0] = "128213";
        objectsBlock[119][1] = "📕";

        objectsBlock[120][0] = "128215";
        objectsBlock[120][1] = "📗";

        objectsBlock[121][0] = "128216";
        objectsBlock[121][1] = "📘";

        objectsBlock[122][0] = "128217";
        objectsBlock[122][1] = "📙";

        objectsBlock[123][0] = "128211";
        objectsBlock[123][1] = "📓";

        objectsBlock[124][0] = "128212";
        objectsBlock[124][1] = "📔";

        objectsBlock[125][0] = "128210";
        objectsBlock[125][1] = "📒";

        objectsBlock[126][0] = "128218";
        objectsBlock[126][1] = "📚";

        objectsBlock[127][0] = "128214";
        objectsBlock[127][1] = "📖";

        objectsBlock[128][0] = "128278";
        objectsBlock[128][1] = "🔖";

        objectsBlock[129][0] = "128219";
        objectsBlock[129][1] = "📛";

        objectsBlock[130][0] = "128300";
        objectsBlock[130][1] = "🔬";

        objectsBlock[131][0] = "128301";
        objectsBlock[131][1] = "🔭";

        objectsBlock[132][0] = "128240";
        objectsBlock[132][1] = "📰";

        objectsBlock[133][0] = "127912";
        objectsBlock[133][1] = "🎨";

        objectsBlock[134][0] = "127916";
        objectsBlock[134][1] = "🎬";

        objectsBlock[135][0] = "127908";
        objectsBlock[135][1] = "🎤";

        objectsBlock[136][0] = "127911";
        objectsBlock[136][1] = "🎧";

        objectsBlock[137][0] = "127932";
        objectsBlock[137][1] = "🎼";

        objectsBlock[138][0] = "127925";
        objectsBlock[138][1] = "🎵";

        objectsBlock[139][0] = "127926";
        objectsBlock[139][1] = "🎶";

        objectsBlock[140][0] = "127929";
        objectsBlock[140][1] = "🎹";

        objectsBlock[141][0] = "127931";
        objectsBlock[141][1] = "🎻";

        objectsBlock[142][0] = "127930";
        objectsBlock[142][1] = "🎺";

        objectsBlock[143][0] = "127927";
        objectsBlock[143][1] = "🎷";

        objectsBlock[144][0] = "127928";
        objectsBlock[144][1] = "🎸";

        objectsBlock[145][0] = "128126";
        objectsBlock[145][1] = "👾";

        objectsBlock[146][0] = "127918";
        objectsBlock[146][1] = "🎮";

        objectsBlock[147][0] = "127183";
        objectsBlock[147][1] = "🃏";

        objectsBlock[148][0] = "127924";
        objectsBlock[148][1] = "🎴";

        objectsBlock[149][0] = "126980";
        objectsBlock[149][1] = "🀄";

        objectsBlock[150][0] = "127922";
        objectsBlock[150][1] = "🎲";

        objectsBlock[151][0] = "127919";
        objectsBlock[151][1] = "🎯";

        objectsBlock[152][0] = "127944";
        objectsBlock[152][1] = "🏈";

        objectsBlock[153][0] = "127936";
        objectsBlock[153][1] = "🏀";

        objectsBlock[154][0] = "9917";
        objectsBlock[154][1] = "⚽";

        objectsBlock[155][0] = "9918";
        objectsBlock[155][1] = "⚾";

        objectsBlock[156][0] = "127934";
        objectsBlock[156][1] = "🎾";

        objectsBlock[157][0] = "127921";
        objectsBlock[157][1] = "🎱";

        objectsBlock[158][0] = "127945";
        objectsBlock[158][1] = "🏉";

        objectsBlock[159][0] = "127923";
        objectsBlock[159][1] = "🎳";

        objectsBlock[160][0] = "9971";
        objectsBlock[160][1] = "⛳";

        objectsBlock[161][0] = "128693";
        objectsBlock[161][1] = "🚵";

        objectsBlock[162][0] = "128692";
        objectsBlock[162][1] = "🚴";

        objectsBlock[163][0] = "127937";
        objectsBlock[163][1] = "🏁";

        objectsBlock[164][0] = "127943";
        objectsBlock[164][1] = "🏇";

        objectsBlock[165][0] = "127942";
        objectsBlock[165][1] = "🏆";

        objectsBlock[166][0] = "127935";
        objectsBlock[166][1] = "🎿";

        objectsBlock[167][0] = "127938";
        objectsBlock[167][1] = "🏂";

        objectsBlock[168][0] = "127946";
        objectsBlock[168][1] = "🏊";

        objectsBlock[169][0] = "127940";
        objectsBlock[169][1] = "🏄";

        objectsBlock[170][0] = "127907";
        objectsBlock[170][1] = "🎣";

        objectsBlock[171][0] = "9749";
        objectsBlock[171][1] = "☕";

        objectsBlock[172][0] = "127861";
        objectsBlock[172][1] = "🍵";

        objectsBlock[173][0] = "127862";
        objectsBlock[173][1] = "🍶";

        objectsBlock[174][0] = "127868";
        objectsBlock[174][1] = "🍼";

        objectsBlock[175][0] = "127866";
        objectsBlock[175][1] = "🍺";

        objectsBlock[176][0] = "127867";
        objectsBlock[176][1] = "🍻";

        objectsBlock[177][0] = "127864";
        objectsBlock[177][1] = "🍸";

        objectsBlock[178][0] = "127865";
        objectsBlock[178][1] = "🍹";

        objectsBlock[179][0] = "127863";
        objectsBlock[179][1] = "🍷";

        objectsBlock[180][0] = "127860";
        objectsBlock[180][1] = "🍴";

        objectsBlock[181][0] = "127829";
        objectsBlock[181][1] = "🍕";

        objectsBlock[182][0] = "127828";
        objectsBlock[182][1] = "🍔";

        objectsBlock[183][0] = "127839";
        objectsBlock[183][1] = "🍟";

        objectsBlock[184][0] = "127831";
        objectsBlock[184][1] = "🍗";

        objectsBlock[185][0] = "127830";
        objectsBlock[185][1] = "🍖";

        objectsBlock[186][0] = "127837";
        objectsBlock[186][1] = "🍝";

        objectsBlock[187][0] = "127835";
        objectsBlock[187][1] = "🍛";

        objectsBlock[188][0] = "127844";
        objectsBlock[188][1] = "🍤";

        objectsBlock[189][0] = "127857";
        objectsBlock[189][1] = "🍱";

        objectsBlock[190][0] = "127843";
        objectsBlock[190][1] = "🍣";

        objectsBlock[191][0] = "127845";
        objectsBlock[191][1] = "🍥";

        objectsBlock[192][0] = "127833";
        objectsBlock[192][1] = "🍙";

        objectsBlock[193][0] = "127832";
        objectsBlock[193][1] = "🍘";

        objectsBlock[194][0] = "127834";
        objectsBlock[194][1] = "🍚";

        objectsBlock[195][0] = "127836";
        objectsBlock[195][1] = "🍜";

        objectsBlock[196][0] = "127858";
        objectsBlock[196][1] = "🍲";

        objectsBlock[197][0] = "127842";
        objectsBlock[197][1] = "🍢";

        objectsBlock[198][0] = "127841";
        objectsBlock[198][1] = "🍡";

        objectsBlock[199][0] = "127859";
        objectsBlock[199][1] = "🍳";

        objectsBlock[200][0] = "127838";
        objectsBlock[200][1] = "🍞";

        objectsBlock[201][0] = "127849";
        objectsBlock[201][1] = "🍩";

        objectsBlock[202][0] = "127854";
        objectsBlock[202][1] = "🍮";

        objectsBlock[203][0] = "127846";
        objectsBlock[203][1] = "🍦";

        objectsBlock[204][0] = "127848";
        objectsBlock[204][1] = "🍨";

        objectsBlock[205][0] = "127847";
        objectsBlock[205][1] = "🍧";

        objectsBlock[206][0] = "127874";
        objectsBlock[206][1] = "🎂";

        objectsBlock[207][0] = "127856";
        objectsBlock[207][1] = "🍰";

        objectsBlock[208][0] = "127850";
        objectsBlock[208][1] = "🍪";

        objectsBlock[209][0] = "127851";
        objectsBlock[209][1] = "🍫";

        objectsBlock[210][0] = "127852";
        objectsBlock[210][1] = "🍬";

        objectsBlock[211][0] = "127853";
        objectsBlock[211][1] = "🍭";

        objectsBlock[212][0] = "127855";
        objectsBlock[212][1] = "🍯";

        objectsBlock[213][0] = "127822";
        objectsBlock[213][1] = "🍎";

        objectsBlock[214][0] = "127823";
        objectsBlock[214][1] = "🍏";

        objectsBlock[215][0] = "127818";
        objectsBlock[215][1] = "🍊";

        objectsBlock[216][0] = "127819";
        objectsBlock[216][1] = "🍋";

        objectsBlock[217][0] = "127826";
        objectsBlock[217][1] = "🍒";

        objectsBlock[218][0] = "127815";
        objectsBlock[218][1] = "🍇";

        objectsBlock[219][0] = "127817";
        objectsBlock[219][1] = "🍉";

        objectsBlock[220][0] = "127827";
        objectsBlock[220][1] = "🍓";

        objectsBlock[221][0] = "127825";
        objectsBlock[221][1] = "🍑";

        objectsBlock[222][0] = "127816";
        objectsBlock[222][1] = "🍈";

        objectsBlock[223][0] = "127820";
        objectsBlock[223][1] = "🍌";

        objectsBlock[224][0] = "127824";
        objectsBlock[224][1] = "🍐";

        objectsBlock[225][0] = "127821";
        objectsBlock[225][1] = "🍍";

        objectsBlock[226][0] = "127840";
        objectsBlock[226][1] = "🍠";

        objectsBlock[227][0] = "127814";
        objectsBlock[227][1] = "🍆";

        objectsBlock[228][0] = "127813";
        objectsBlock[228][1] = "🍅";

        objectsBlock[229][0] = "127805";
        objectsBlock[229][1] = "🌽";

        // 101 rows, indices 0 to 100, all assigned below.
        placesBlock = new String[101][2];
        placesBlock[0][0] = "127968";
        placesBlock[0][1] = "🏠";

        placesBlock[1][0] = "127969";
        placesBlock[1][1] = "🏡";

        placesBlock[2][0] = "127979";
        placesBlock[2][1] = "🏫";

        placesBlock[3][0] = "127970";
        placesBlock[3][1] = "🏢";

        placesBlock[4][0] = "127971";
        placesBlock[4][1] = "🏣";

        placesBlock[5][0] = "127973";
        placesBlock[5][1] = "🏥";

        placesBlock[6][0] = "127974";
        placesBlock[6][1] = "🏦";

        placesBlock[7][0] = "127978";
        placesBlock[7][1] = "🏪";

        placesBlock[8][0] = "127977";
        placesBlock[8][1] = "🏩";

        placesBlock[9][0] = "127976";
        placesBlock[9][1] = "🏨";

        placesBlock[10][0] = "128146";
        placesBlock[10][1] = "💒";

        placesBlock[11][0] = "9962";
        placesBlock[11][1] = "⛪";

        placesBlock[12][0] = "127980";
        placesBlock[12][1] = "🏬";

        placesBlock[13][0] = "127972";
        placesBlock[13][1] = "🏤";

        placesBlock[14][0] = "127751";
        placesBlock[14][1] = "🌇";

        placesBlock[15][0] = "127750";
        placesBlock[15][1] = "🌆";

        placesBlock[16][0] = "127983";
        placesBlock[16][1] = "🏯";

        placesBlock[17][0] = "127984";
        placesBlock[17][1] = "🏰";

        placesBlock[18][0] = "9978";
        placesBlock[18][1] = "⛺";

        placesBlock[19][0] = "127981";
        placesBlock[19][1] = "🏭";

        placesBlock[20][0] = "128508";
        placesBlock[20][1] = "🗼";

        placesBlock[21][0] = "128510";
        placesBlock[21][1] = "🗾";

        placesBlock[22][0] = "128507";
        placesBlock[22][1] = "🗻";

        placesBlock[23][0] = "127748";
        placesBlock[23][1] = "🌄";

        placesBlock[24][0] = "127749";
        placesBlock[24][1] = "🌅";

        placesBlock[25][0] = "127747";
        placesBlock[25][1] = "🌃";

        placesBlock[26][0] = "128509";
        placesBlock[26][1] = "🗽";

        placesBlock[27][0] = "127753";
        placesBlock[27][1] = "🌉";

        placesBlock[28][0] = "127904";
        placesBlock[28][1] = "🎠";

        placesBlock[29][0] = "127905";
        placesBlock[29][1] = "🎡";

        placesBlock[30][0] = "9970";
        placesBlock[30][1] = "⛲";

        placesBlock[31][0] = "127906";
        placesBlock[31][1] = "🎢";

        placesBlock[32][0] = "128674";
        placesBlock[32][1] = "🚢";

        placesBlock[33][0] = "9973";
        placesBlock[33][1] = "⛵";

        placesBlock[34][0] = "128676";
        placesBlock[34][1] = "🚤";

        placesBlock[35][0] = "128675";
        placesBlock[35][1] = "🚣";

        placesBlock[36][0] = "9875";
        placesBlock[36][1] = "⚓";

        placesBlock[37][0] = "128640";
        placesBlock[37][1] = "🚀";

        placesBlock[38][0] = "9992";
        placesBlock[38][1] = "✈";

        placesBlock[39][0] = "128186";
        placesBlock[39][1] = "💺";

        placesBlock[40][0] = "128641";
        placesBlock[40][1] = "🚁";

        placesBlock[41][0] = "128642";
        placesBlock[41][1] = "🚂";

        placesBlock[42][0] = "128650";
        placesBlock[42][1] = "🚊";

        placesBlock[43][0] = "128649";
        placesBlock[43][1] = "🚉";

        placesBlock[44][0] = "128670";
        placesBlock[44][1] = "🚞";

        placesBlock[45][0] = "128646";
        placesBlock[45][1] = "🚆";

        placesBlock[46][0] = "128644";
        placesBlock[46][1] = "🚄";

        placesBlock[47][0] = "128645";
        placesBlock[47][1] = "🚅";

        placesBlock[48][0] = "128648";
        placesBlock[48][1] = "🚈";

        placesBlock[49][0] = "128647";
        placesBlock[49][1] = "🚇";

        placesBlock[50][0] = "128669";
        placesBlock[50][1] = "🚝";

        placesBlock[51][0] = "128651";
        placesBlock[51][1] = "🚋";

        placesBlock[52][0] = "128643";
        placesBlock[52][1] = "🚃";

        placesBlock[53][0] = "128654";
        placesBlock[53][1] = "🚎";

        placesBlock[54][0] = "128652";
        placesBlock[54][1] = "🚌";

        placesBlock[55][0] = "128653";
        placesBlock[55][1] = "🚍";

        placesBlock[56][0] = "128665";
        placesBlock[56][1] = "🚙";

        placesBlock[57][0] = "128664";
        placesBlock[57][1] = "🚘";

        placesBlock[58][0] = "128663";
        placesBlock[58][1] = "🚗";

        placesBlock[59][0] = "128661";
        placesBlock[59][1] = "🚕";

        placesBlock[60][0] = "128662";
        placesBlock[60][1] = "🚖";

        placesBlock[61][0] = "128667";
        placesBlock[61][1] = "🚛";

        placesBlock[62][0] = "128666";
        placesBlock[62][1] = "🚚";

        placesBlock[63][0] = "128680";
        placesBlock[63][1] = "🚨";

        placesBlock[64][0] = "128659";
        placesBlock[64][1] = "🚓";

        placesBlock[65][0] = "128660";
        placesBlock[65][1] = "🚔";

        placesBlock[66][0] = "128658";
        placesBlock[66][1] = "🚒";

        placesBlock[67][0] = "128657";
        placesBlock[67][1] = "🚑";

        placesBlock[68][0] = "128656";
        placesBlock[68][1] = "🚐";

        placesBlock[69][0] = "128690";
        placesBlock[69][1] = "🚲";

        placesBlock[70][0] = "128673";
        placesBlock[70][1] = "🚡";

        placesBlock[71][0] = "128671";
        placesBlock[71][1] = "🚟";

        placesBlock[72][0] = "128672";
        placesBlock[72][1] = "🚠";

        placesBlock[73][0] = "128668";
        placesBlock[73][1] = "🚜";

        placesBlock[74][0] = "128136";
        placesBlock[74][1] = "💈";

        placesBlock[75][0] = "128655";
        placesBlock[75][1] = "🚏";

        placesBlock[76][0] = "127915";
        placesBlock[76][1] = "🎫";

        placesBlock[77][0] = "128678";
        placesBlock[77][1] = "🚦";

        placesBlock[78][0] = "128677";
        placesBlock[78][1] = "🚥";

        placesBlock[79][0] = "9888";
        placesBlock[79][1] = "⚠";

        placesBlock[80][0] = "128679";
        placesBlock[80][1] = "🚧";

        placesBlock[81][0] = "128304";
        placesBlock[81][1] = "🔰";

        placesBlock[82][0] = "9981";
        placesBlock[82][1] = "⛽";

        placesBlock[83][0] = "127982";
        placesBlock[83][1] = "🏮";

        placesBlock[84][0] = "127920";
        placesBlock[84][1] = "🎰";

        placesBlock[85][0] = "9832";
        placesBlock[85][1] = "♨";

        placesBlock[86][0] = "128511";
        placesBlock[86][1] = "🗿";

        placesBlock[87][0] = "127914";
        placesBlock[87][1] = "🎪";

        placesBlock[88][0] = "127917";
        placesBlock[88][1] = "🎭";

        placesBlock[89][0] = "128205";
        placesBlock[89][1] = "📍";

        placesBlock[90][0] = "128681";
        placesBlock[90][1] = "🚩";

        placesBlock[91][0] = "127471";
        placesBlock[91][1] = "🇯";

        placesBlock[92][0] = "127472";
        placesBlock[92][1] = "🇰";

        placesBlock[93][0] = "127465";
        placesBlock[93][1] = "🇩";

        placesBlock[94][0] = "127464";
        placesBlock[94][1] = "🇨";

        placesBlock[95][0] = "127482";
        placesBlock[95][1] = "🇺";

        placesBlock[96][0] = "127467";
        placesBlock[96][1] = "🇫";

        placesBlock[97][0] = "127466";
        placesBlock[97][1] = "🇪";

        placesBlock[98][0] = "127470";
        placesBlock[98][1] = "🇮";

        placesBlock[99][0] = "127479";
        placesBlock[99][1] = "🇷";

        placesBlock[100][0] = "127468";
        placesBlock[100][1] = "🇬";

        // 209 rows, indices 0 to 208, all assigned below.
        symbolsBlock = new String[209][2];
        // The emoji cells of rows 0 to 9 are two chars long: a digit followed by a second char.
        // emojiStringToImg and emojiStringToSpan therefore find them only through the two-char
        // lookup. A digit on its own is not a map key and passes through unchanged.
        symbolsBlock[0][0] = "31";
        symbolsBlock[0][1] = "1⃣";

        symbolsBlock[1][0] = "32";
        symbolsBlock[1][1] = "2⃣";

        symbolsBlock[2][0] = "33";
        symbolsBlock[2][1] = "3⃣";

        symbolsBlock[3][0] = "34";
        symbolsBlock[3][1] = "4⃣";

        symbolsBlock[4][0] = "35";
        symbolsBlock[4][1] = "5⃣";

        symbolsBlock[5][0] = "36";
        symbolsBlock[5][1] = "6⃣";

        symbolsBlock[6][0] = "37";
        symbolsBlock[6][1] = "7⃣";

        symbolsBlock[7][0] = "38";
        symbolsBlock[7][1] = "8⃣";

        symbolsBlock[8][0] = "39";
        symbolsBlock[8][1] = "9⃣";

        symbolsBlock[9][0] = "30";
        symbolsBlock[9][1] = "0⃣";

        symbolsBlock[10][0] = "128287";
        symbolsBlock[10][1] = "🔟";

        symbolsBlock[11][0] = "128290";
        symbolsBlock[11][1] = "🔢";

        // Row 12 repeats row 11 exactly. In the map both rows become one entry, and in
        // replaceEmoji the second pass finds nothing left to replace because the first pass
        // already rewrote every match.
        symbolsBlock[12][0] = "128290";
        symbolsBlock[12][1] = "🔢";

        symbolsBlock[13][0] = "128291";
        symbolsBlock[13][1] = "🔣";

        symbolsBlock[14][0] = "11014";
        symbolsBlock[14][1] = "⬆";

        symbolsBlock[15][0] = "11015";
        symbolsBlock[15][1] = "⬇";

        symbolsBlock[16][0] = "11013";
        symbolsBlock[16][1] = "⬅";

        symbolsBlock[17][0] = "10145";
        symbolsBlock[17][1] = "➡";

        symbolsBlock[18][0] = "128288";
        symbolsBlock[18][1] = "🔠";

        symbolsBlock[19][0] = "128289";
        symbolsBlock[19][1] = "🔡";

        symbolsBlock[20][0] = "128292";
        symbolsBlock[20][1] = "🔤";

        symbolsBlock[21][0] = "8599";
        symbolsBlock[21][1] = "↗";

        symbolsBlock[22][0] = "8598";
        symbolsBlock[22][1] = "↖";

        symbolsBlock[23][0] = "8600";
        symbolsBlock[23][1] = "↘";

        symbolsBlock[24][0] = "8601";
        symbolsBlock[24][1] = "↙";

        symbolsBlock[25][0] = "8596";
        symbolsBlock[25][1] = "↔";

        symbolsBlock[26][0] = "8597";
        symbolsBlock[26][1] = "↕";

        symbolsBlock[27][0] = "128260";
        symbolsBlock[27][1] = "🔄";

        symbolsBlock[28][0] = "9664";
        symbolsBlock[28][1] = "◀";

        symbolsBlock[29][0] = "9654";
        symbolsBlock[29][1] = "▶";

        symbolsBlock[30][0] = "128316";
        symbolsBlock[30][1] = "🔼";

        symbolsBlock[31][0] = "128317";
        symbolsBlock[31][1] = "🔽";

        symbolsBlock[32][0] = "8617";
        symbolsBlock[32][1] = "↩";

        symbolsBlock[33][0] = "8618";
        symbolsBlock[33][1] = "↪";

        symbolsBlock[34][0] = "8505";
        symbolsBlock[34][1] = "ℹ";

        symbolsBlock[35][0] = "9194";
        symbolsBlock[35][1] = "⏪";

        symbolsBlock[36][0] = "9193";
        symbolsBlock[36][1] = "⏩";

        symbolsBlock[37][0] = "9195";
        symbolsBlock[37][1] = "⏫";

        symbolsBlock[38][0] = "9196";
        symbolsBlock[38][1] = "⏬";

        symbolsBlock[39][0] = "10549";
        symbolsBlock[39][1] = "⤵";

        symbolsBlock[40][0] = "10548";
        symbolsBlock[40][1] = "⤴";

        symbolsBlock[41][0] = "127383";
        symbolsBlock[41][1] = "🆗";

        symbolsBlock[42][0] = "128256";
        symbolsBlock[42][1] = "🔀";

        symbolsBlock[43][0] = "128257";
        symbolsBlock[43][1] = "🔁";

        symbolsBlock[44][0] = "128258";
        symbolsBlock[44][1] = "🔂";

        symbolsBlock[45][0] = "127381";
        symbolsBlock[45][1] = "🆕";

        symbolsBlock[46][0] = "127385";
        symbolsBlock[46][1] = "🆙";

        symbolsBlock[47][0] = "127378";
        symbolsBlock[47][1] = "🆒";

        symbolsBlock[48][0] = "127379";
        symbolsBlock[48][1] = "🆓";

        symbolsBlock[49][0] = "127382";
        symbolsBlock[49][1] = "🆖";

        symbolsBlock[50][0] = "128246";
        symbolsBlock[50][1] = "📶";

        symbolsBlock[51][0] = "127910";
        symbolsBlock[51][1] = "🎦";

        symbolsBlock[52][0] = "127489";
        symbolsBlock[52][1] = "🈁";

        symbolsBlock[53][0] = "127535";
        symbolsBlock[53][1] = "🈯";

        symbolsBlock[54][0] = "127539";
        symbolsBlock[54][1] = "🈳";

        symbolsBlock[55][0] = "127541";
        symbolsBlock[55][1] = "🈵";

        symbolsBlock[56][0] = "127540";
        symbolsBlock[56][1] = "🈴";

        symbolsBlock[57][0] = "127538";
        symbolsBlock[57][1] = "🈲";

        symbolsBlock[58][0] = "127568";
        symbolsBlock[58][1] = "🉐";

        symbolsBlock[59][0] = "127545";
        symbolsBlock[59][1] = "🈹";

        symbolsBlock[60][0] = "127546";
        symbolsBlock[60][1] = "🈺";

        symbolsBlock[61][0] = "127542";
        symbolsBlock[61][1] = "🈶";

        symbolsBlock[62][0] = "127514";
        symbolsBlock[62][1] = "🈚";

        symbolsBlock[63][0] = "128699";
        symbolsBlock[63][1] = "🚻";

        symbolsBlock[64][0] = "128697";
        symbolsBlock[64][1] = "🚹";

        symbolsBlock[65][0] = "128698";
        symbolsBlock[65][1] = "🚺";

        symbolsBlock[66][0] = "128700";
        symbolsBlock[66][1] = "🚼";

        symbolsBlock[67][0] = "128702";
        symbolsBlock[67][1] = "🚾";

        symbolsBlock[68][0] = "128688";
        symbolsBlock[68][1] = "🚰";

        symbolsBlock[69][0] = "128686";
        symbolsBlock[69][1] = "🚮";

        symbolsBlock[70][0] = "127359";
        symbolsBlock[70][1] = "🅿";

        symbolsBlock[71][0] = "9855";
        symbolsBlock[71][1] = "♿";

        symbolsBlock[72][0] = "128685";
        symbolsBlock[72][1] = "🚭";

        symbolsBlock[73][0] = "127543";
        symbolsBlock[73][1] = "🈷";

        symbolsBlock[74][0] = "127544";
        symbolsBlock[74][1] = "🈸";

        symbolsBlock[75][0] = "127490";
        symbolsBlock[75][1] = "🈂";

        symbolsBlock[76][0] = "9410";
        symbolsBlock[76][1] = "Ⓜ";

        symbolsBlock[77][0] = "128706";
        symbolsBlock[77][1] = "🛂";

        symbolsBlock[78][0] = "128708";
        symbolsBlock[78][1] = "🛄";

        symbolsBlock[79][0] = "128709";
        symbolsBlock[79][1] = "🛅";

        symbolsBlock[80][0] = "128707";
        symbolsBlock[80][1] = "🛃";

        symbolsBlock[81][0] = "127569";
        symbolsBlock[81][1] = "🉑";

        symbolsBlock[82][0] = "12953";
        symbolsBlock[82][1] = "㊙";

        symbolsBlock[83][0] = "12951";
        symbolsBlock[83][1] = "㊗";

        symbolsBlock[84][0] = "127377";
        symbolsBlock[84][1] = "🆑";

        symbolsBlock[85][0] = "127384";
        symbolsBlock[85][1] = "🆘";

        symbolsBlock[86][0] = "127380";
        symbolsBlock[86][1] = "🆔";

        symbolsBlock[87][0] = "128683";
        symbolsBlock[87][1] = "🚫";

        symbolsBlock[88][0] = "128286";
        symbolsBlock[88][1] = "🔞";

        symbolsBlock[89][0] = "128245";
        symbolsBlock[89][1] = "📵";

        symbolsBlock[90][0] = "128687";
        symbolsBlock[90][1] = "🚯";

        symbolsBlock[91][0] = "128689";
        symbolsBlock[91][1] = "🚱";

        symbolsBlock[92][0] = "128691";
        symbolsBlock[92][1] = "🚳";

        symbolsBlock[93][0] = "128695";
        symbolsBlock[93][1] = "🚷";

        symbolsBlock[94][0] = "128696";
        symbolsBlock[94][1] = "🚸";

        symbolsBlock[95][0] = "9940";
        symbolsBlock[95][1] = "⛔";

        symbolsBlock[96][0] = "10035";
        symbolsBlock[96][1] = "✳";

        symbolsBlock[97][0] = "10055";
        symbolsBlock[97][1] = "❇";

        symbolsBlock[98][0] = "10062";
        symbolsBlock[98][1] = "❎";

        symbolsBlock[99][0] = "9989";
        symbolsBlock[99][1] = "✅";

        symbolsBlock[100][0] = "10036";
        symbolsBlock[100][1] = "✴";

        symbolsBlock[101][0] = "128159";
        symbolsBlock[101][1] = "💟";

        symbolsBlock[102][0] = "127386";
        symbolsBlock[102][1] = "🆚";

        symbolsBlock[103][0] = "128243";
        symbolsBlock[103][1] = "📳";

        symbolsBlock[104][0] = "128244";
        symbolsBlock[104][1] = "📴";

        symbolsBlock[105][0] = "127344";
        symbolsBlock[105][1] = "🅰";

        symbolsBlock[106][0] = "127345";
        symbolsBlock[106][1] = "🅱";

        symbolsBlock[107][0] = "127374";
        symbolsBlock[107][1] = "🆎";

        symbolsBlock[108][0] = "127358";
        symbolsBlock[108][1] = "🅾";

        symbolsBlock[109][0] = "128160";
        symbolsBlock[109][1] = "💠";

        symbolsBlock[110][0] = "10175";
        symbolsBlock[110][1] = "➿";

        symbolsBlock[111][0] = "9851";
        symbolsBlock[111][1] = "♻";

        symbolsBlock[112][0] = "9800";
        symbolsBlock[112][1] = "♈";

        symbolsBlock[113][0] = "9801";
        symbolsBlock[113][1] = "♉";

        symbolsBlock[114][0] = "9802";
        symbolsBlock[114][1] = "♊";

        symbolsBlock[115][0] = "9803";
        symbolsBlock[115][1] = "♋";

        symbolsBlock[116][0] = "9804";
        symbolsBlock[116][1] = "♌";

        symbolsBlock[117][0] = "9805";
        symbolsBlock[117][1] = "♍";

        symbolsBlock[118][0] = "9806";
        symbolsBlock[118][1] = "♎";

        symbolsBlock[119][0] = "9807";
        symbolsBlock[119][1] = "♏";

        symbolsBlock[120][0] = "9808";
        symbolsBlock[120][1] = "♐";

        symbolsBlock[121][0] = "9809";
        symbolsBlock[121][1] = "♑";

        symbolsBlock[122][0] = "9810";
        symbolsBlock[122][1] = "♒";

        symbolsBlock[123][0] = "9811";
        symbolsBlock[123][1] = "♓";

        symbolsBlock[124][0] = "9934";
        symbolsBlock[124][1] = "⛎";

        symbolsBlock[125][0] = "128303";
        symbolsBlock[125][1] = "🔯";

        symbolsBlock[126][0] = "127975";
        symbolsBlock[126][1] = "🏧";

        symbolsBlock[127][0] = "128185";
        symbolsBlock[127][1] = "💹";

        // Rows 128 to 131 hold the same pair four times. As with rows 11 and 12, they collapse
        // into one map entry, and only the first replace pass changes text.
        symbolsBlock[128][0] = "128178";
        symbolsBlock[128][1] = "💲";

        symbolsBlock[129][0] = "128178";
        symbolsBlock[129][1] = "💲";

        symbolsBlock[130][0] = "128178";
        symbolsBlock[130][1] = "💲";

        symbolsBlock[131][0] = "128178";
        symbolsBlock[131][1] = "💲";

        symbolsBlock[132][0] = "8482";
        symbolsBlock[132][1] = "™";

        symbolsBlock[133][0] = "10060";
        symbolsBlock[133][1] = "❌";

        symbolsBlock[134][0] = "8252";
        symbolsBlock[134][1] = "‼";

        symbolsBlock[135][0] = "8265";
        symbolsBlock[135][1] = "⁉";

        symbolsBlock[136][0] = "10071";
        symbolsBlock[136][1] = "❗";

        symbolsBlock[137][0] = "10067";
        symbolsBlock[137][1] = "❓";

        symbolsBlock[138][0] = "10069";
        symbolsBlock[138][1] = "❕";

        symbolsBlock[139][0] = "10068";
        symbolsBlock[139][1] = "❔";

        symbolsBlock[140][0] = "11093";
        symbolsBlock[140][1] = "⭕";

        symbolsBlock[141][0] = "128285";
        symbolsBlock[141][1] = "🔝";

        symbolsBlock[142][0] = "128282";
        symbolsBlock[142][1] = "🔚";

        symbolsBlock[143][0] = "128281";
        symbolsBlock[143][1] = "🔙";

        symbolsBlock[144][0] = "128283";
        symbolsBlock[144][1] = "🔛";

        symbolsBlock[145][0] = "128284";
        symbolsBlock[145][1] = "🔜";

        symbolsBlock[146][0] = "128259";
        symbolsBlock[146][1] = "🔃";

        symbolsBlock[147][0] = "128347";
        symbolsBlock[147][1] = "🕛";

        symbolsBlock[148][0] = "128359";
        symbolsBlock[148][1] = "🕧";

        symbolsBlock[149][0] = "128336";
        symbolsBlock[149][1] = "🕐";

        symbolsBlock[150][0] = "128348";
        symbolsBlock[150][1] = "🕜";

        symbolsBlock[151][0] = "128337";
        symbolsBlock[151][1] = "🕑";

        symbolsBlock[152][0] = "128349";
        symbolsBlock[152][1] = "🕝";

        symbolsBlock[153][0] = "128338";
        symbolsBlock[153][1] = "🕒";

        symbolsBlock[154][0] = "128350";
        symbolsBlock[154][1] = "🕞";

        symbolsBlock[155][0] = "128339";
        symbolsBlock[155][1] = "🕓";

        symbolsBlock[156][0] = "128351";
        symbolsBlock[156][1] = "🕟";

        symbolsBlock[157][0] = "128340";
        symbolsBlock[157][1] = "🕔";

        symbolsBlock[158][0] = "128352";
        symbolsBlock[158][1] = "🕠";

        symbolsBlock[159][0] = "128341";
        symbolsBlock[159][1] = "🕕";

        symbolsBlock[160][0] = "128342";
        symbolsBlock[160][1] = "🕖";

        symbolsBlock[161][0] = "128343";
        symbolsBlock[161][1] = "🕗";

        symbolsBlock[162][0] = "128344";
        symbolsBlock[162][1] = "🕘";

        symbolsBlock[163][0] = "128345";
        symbolsBlock[163][1] = "🕙";

        symbolsBlock[164][0] = "128346";
        symbolsBlock[164][1] = "🕚";

        symbolsBlock[165][0] = "128353";
        symbolsBlock[165][1] = "🕡";

        symbolsBlock[166][0] = "128354";
        symbolsBlock[166][1] = "🕢";

        symbolsBlock[167][0] = "128355";
        symbolsBlock[167][1] = "🕣";

        symbolsBlock[168][0] = "128356";
        symbolsBlock[168][1] = "🕤";

        symbolsBlock[169][0] = "128357";
        symbolsBlock[169][1] = "🕥";

        symbolsBlock[170][0] = "128358";
        symbolsBlock[170][1] = "🕦";

        symbolsBlock[171][0] = "10006";
        symbolsBlock[171][1] = "✖";

        symbolsBlock[172][0] = "10133";
        symbolsBlock[172][1] = "➕";

        symbolsBlock[173][0] = "10134";
        symbolsBlock[173][1] = "➖";

        symbolsBlock[174][0] = "10135";
        symbolsBlock[174][1] = "➗";

        symbolsBlock[175][0] = "9824";
        symbolsBlock[175][1] = "♠";

        symbolsBlock[176][0] = "9829";
        symbolsBlock[176][1] = "♥";

        symbolsBlock[177][0] = "9827";
        symbolsBlock[177][1] = "♣";

        symbolsBlock[178][0] = "9830";
        symbolsBlock[178][1] = "♦";

        symbolsBlock[179][0] = "128174";
        symbolsBlock[179][1] = "💮";

        symbolsBlock[180][0] = "128175";
        symbolsBlock[180][1] = "💯";

        symbolsBlock[181][0] = "10004";
        symbolsBlock[181][1] = "✔";

        symbolsBlock[182][0] = "9745";
        symbolsBlock[182][1] = "☑";

        symbolsBlock[183][0] = "128280";
        symbolsBlock[183][1] = "🔘";

        symbolsBlock[184][0] = "128279";
        symbolsBlock[184][1] = "🔗";

        symbolsBlock[185][0] = "10160";
        symbolsBlock[185][1] = "➰";

        symbolsBlock[186][0] = "12336";
        symbolsBlock[186][1] = "〰";

        symbolsBlock[187][0] = "12349";
        symbolsBlock[187][1] = "〽";

        symbolsBlock[188][0] = "128305";
        symbolsBlock[188][1] = "🔱";

        symbolsBlock[189][0] = "9724";
        symbolsBlock[189][1] = "◼";

        symbolsBlock[190][0] = "9723";
        symbolsBlock[190][1] = "◻";

        symbolsBlock[191][0] = "9726";
        symbolsBlock[191][1] = "◾";

        symbolsBlock[192][0] = "9725";
        symbolsBlock[192][1] = "◽";

        symbolsBlock[193][0] = "9642";
        symbolsBlock[193][1] = "▪";

        symbolsBlock[194][0] = "9643";
        symbolsBlock[194][1] = "▫";

        symbolsBlock[195][0] = "128314";
        symbolsBlock[195][1] = "🔺";

        symbolsBlock[196][0] = "128306";
        symbolsBlock[196][1] = "🔲";

        symbolsBlock[197][0] = "128307";
        symbolsBlock[197][1] = "🔳";

        symbolsBlock[198][0] = "9899";
        symbolsBlock[198][1] = "⚫";

        symbolsBlock[199][0] = "9898";
        symbolsBlock[199][1] = "⚪";

        symbolsBlock[200][0] = "128308";
        symbolsBlock[200][1] = "🔴";

        symbolsBlock[201][0] = "128309";
        symbolsBlock[201][1] = "🔵";

        symbolsBlock[202][0] = "128315";
        symbolsBlock[202][1] = "🔻";

        symbolsBlock[203][0] = "11036";
        symbolsBlock[203][1] = "⬜";

        symbolsBlock[204][0] = "11035";
        symbolsBlock[204][1] = "⬛";

        symbolsBlock[205][0] = "128310";
        symbolsBlock[205][1] = "🔶";

        symbolsBlock[206][0] = "128311";
        symbolsBlock[206][1] = "🔷";

        symbolsBlock[207][0] = "128312";
        symbolsBlock[207][1] = "🔸";

        symbolsBlock[208][0] = "128313";
        symbolsBlock[208][1] = "🔹";

        // The map is built last because arrayToHash reads every table and would throw on any table
        // not yet allocated.
        arrayToHash();
    }

    // Maps each emoji character to its code number, used as drawable name suffix
    public static void arrayToHash() {
        // HashMap.put overwrites an existing key, so when two rows carry the same emoji text the
        // value from the row visited later is kept. Rows are visited in the order people, nature,
        // places, objects, symbols, each by ascending index. The map is never cleared, so calling
        // this again only rewrites entries.
        for (int i = 0; i < peopleBlock.length; i++) {
            map.put(peopleBlock[i][1], peopleBlock[i][0]);
        }
        for (int i = 0; i < natureBlock.length; i++) {
            map.put(natureBlock[i][1], natureBlock[i][0]);
        }

        for (int i = 0; i < placesBlock.length; i++) {
            map.put(placesBlock[i][1], placesBlock[i][0]);
        }

        for (int i = 0; i < objectsBlock.length; i++) {
            map.put(objectsBlock[i][1], objectsBlock[i][0]);
        }
        for (int i = 0; i < symbolsBlock.length; i++) {
            map.put(symbolsBlock[i][1], symbolsBlock[i][0]);
        }
    }


    /**
     * Turns tags of the exact form <img src="eNNN"> into the numeric reference "&#NNN;", then
     * parses the whole message with Html.fromHtml and returns plain text. E.g. "hi <img
     * src=\"e128516\">" becomes "hi &#128516;" and then "hi 😄". Other tags and entities in the
     * message are parsed as well: entities come back decoded and tags do not appear in the result.
     */
    public static String replaceEmoji(String msgText) {
        // Each pass swaps every occurrence of one exact tag for a numeric character reference. The
        // closing quote and ">" in the pattern keep a short number from matching inside a longer
        // one, so "e12" cannot match in "e128516". Because of that, the order of the tables does
        // not change the result. One call makes 844 replace passes over the whole text (188 + 116
        // + 101 + 230 + 209).
        for (int i = 0; i < peopleBlock.length; i++) {
            // Only the exact form with a double-quoted src and no other attributes or spacing is
            // rewritten. Any other img tag reaches Html.fromHtml unchanged.
            msgText = msgText.replace("<img src=\"e" + peopleBlock[i][0] + "\">", "&#" + peopleBlock[i][0] + ";");
        }

        for (int i = 0; i < natureBlock.length; i++) {
            msgText = msgText.replace("<img src=\"e" + natureBlock[i][0] + "\">", "&#" + natureBlock[i][0] + ";");
        }

        for (int i = 0; i < placesBlock.length; i++) {
            msgText = msgText.replace("<img src=\"e" + placesBlock[i][0] + "\">", "&#" + placesBlock[i][0] + ";");
        }

        for (int i = 0; i < objectsBlock.length; i++) {
            msgText = msgText.replace("<img src=\"e" + objectsBlock[i][0] + "\">", "&#" + objectsBlock[i][0] + ";");
        }

        for (int i = 0; i < symbolsBlock.length; i++) {
            msgText = msgText.replace("<img src=\"e" + symbolsBlock[i][0] + "\">", "&#" + symbolsBlock[i][0] + ";");
        }
        // Html.fromHtml turns each "&#N;" reference into its character, and toString drops the
        // spans, leaving plain text for the caller.
        return Html.fromHtml(msgText).toString();
    }

    /**
     * Rebuilds the text character by character and puts a 20 by 20 HTML image tag in place of each
     * character or char pair found in the map. The tag points at the "e"+number .png drawable. All
     * other characters are copied as they are, so for example "a☺" becomes "a" followed by the tag
     * for e9786.
     */
    public static String emojiStringToImg(String msgText)
    {
        // The result is built by repeated string concatenation, and the input string itself is
        // never modified.
        String tempText = "";
        for(int i =0; i < msgText.length(); i++)
        {
            // The single-char lookup runs first, which covers emoji that fit in one Java char,
            // such as "☺" in peopleBlock row 4.
            String key = msgText.substring(i,i+1);
            // When one char is itself a key, the two-char lookup is skipped. A one-char key
            // therefore wins over any two-char key that starts with the same char.
            if (map.containsKey(key)) {
                tempText = tempText + "<img width=\"20\" height=\"20\" src=\"file:///android_res/drawable/e"+map.get(key)+".png\" border=0>";
            }
            else if(i+1<msgText.length()) {
                // Emoji outside the BMP take two chars (surrogate pair)
                String pairKey = msgText.substring(i,i+2);
                // The two-char key can be a surrogate pair or a digit followed by its mark
                // (symbolsBlock rows 0 to 9). If it is not found, only the first char is copied,
                // and the second char gets its own turn on the next pass.
                if (map.containsKey(pairKey)) {
                    tempText = tempText + "<img width=\"20\" height=\"20\" src=\"file:///android_res/drawable/e"+map.get(pairKey)+".png\" border=0>";
                    // Moving i past the second char, together with the loop's own increment, keeps
                    // the second half of the pair from being looked up or copied again.
                    i = i+1;
                } else
                    tempText = tempText + key;
            } else
                tempText = tempText + key;
        }
        // Characters at the last position can only match as a single char, because no pair can
        // start there, so an unmatched final char is always copied.
        return tempText;
    }

    /**
     * Returns the same text wrapped in a SpannableString, with an ImageSpan laid over each
     * character or char pair found in the map. Lookup priority matches emojiStringToImg, and the
     * text itself is not changed.
     */
    public static SpannableString emojiStringToSpan(String msgText, Context context)
    {
        // The span text is the unchanged message, so span indices are the same indices the loop
        // uses on msgText.
        SpannableString tempText = new SpannableString(msgText);
        // Characters with no map entry, on both the one-char and the two-char check, get no span
        // and are left as text.
        for(int i =0; i < msgText.length(); i++)
        {
            String key = msgText.substring(i,i+1);
            int resourceID;
            if (map.containsKey(key)) {
                // The drawable is looked up by name, "e" plus the number, in this app's package.
                // getIdentifier returns 0 when no resource has that name.
                resourceID = context.getResources().getIdentifier("e"+map.get(key), "drawable", context.getPackageName());
                ImageSpan imageSpan = new ImageSpan(context, resourceID);
                // The span covers exactly the one matched char. Flags 0 are passed, so no
                // exclusive or inclusive span flag is set.
                tempText.setSpan(imageSpan, i, i+1, 0);
            }
            else if(i+1<msgText.length()) {
                // Emoji outside the BMP take two chars (surrogate pair)
                key = msgText.substring(i,i+2);
                // key is reused for the two-char substring; its earlier one-char value is not
                // needed after the failed lookup.
                if (map.containsKey(key)) {
                    resourceID = context.getResources().getIdentifier("e"+map.get(key), "drawable", context.getPackageName());
                    ImageSpan imageSpan = new ImageSpan(context, resourceID);
                    // The span covers both chars of the pair, so the whole emoji is drawn as one
                    // image.
                    tempText.setSpan(imageSpan, i, i+2, 0);
                    // Skipping the second char keeps the loop from checking it as the start of a
                    // new emoji inside a span already placed.
                    i = i+1;
                }
            }
        }
        // The returned object holds every span set above; the caller's string is left as it was.
        return tempText;
    }

    /**
     * Undoes emojiStringToImg by replacing each exact image tag it produces with the emoji text of
     * the table row carrying that number. A tag that differs in attribute order, quoting or size
     * stays in the text. One call makes 844 replace passes over the whole string.
     */
    public static String emojiImgToString(String msgText)
    {
        // Each pattern is closed by ".png\" border=0>" after the number, so no pattern can match
        // inside another. The order of the tables therefore does not change the output.
        for(int i=0; i<peopleBlock.length; i++)
            msgText = msgText.replace("<img width=\"20\" height=\"20\" src=\"file:///android_res/drawable/e"+peopleBlock[i][0]+".png\" border=0>", peopleBlock[i][1]);
        for(int i=0; i<natureBlock.length; i++)
            msgText = msgText.replace("<img width=\"20\" height=\"20\" src=\"file:///android_res/drawable/e"+natureBlock[i][0]+".png\" border=0>", natureBlock[i][1]);
        for(int i=0; i<placesBlock.length; i++)
            msgText = msgText.replace("<img width=\"20\" height=\"20\" src=\"file:///android_res/drawable/e"+placesBlock[i][0]+".png\" border=0>", placesBlock[i][1]);
        for(int i=0; i<objectsBlock.length; i++)
            msgText = msgText.replace("<img width=\"20\" height=\"20\" src=\"file:///android_res/drawable/e"+objectsBlock[i][0]+".png\" border=0>", objectsBlock[i][1]);

        // Duplicate symbol rows hold the same emoji text as their originals, so a repeated row
        // finds no tag left and changes nothing.
        for(int i=0; i<symbolsBlock.length; i++)
            msgText = msgText.replace("<img width=\"20\" height=\"20\" src=\"file:///android_res/drawable/e"+symbolsBlock[i][0]+".png\" border=0>", symbolsBlock[i][1]);

        // Text outside the matched tags, including any other HTML, comes back exactly as it went
        // in.
        return msgText;
    }

}
