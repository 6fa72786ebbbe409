/*
 * Stateless text helpers for display and request building: date and number formatting, splitting
 * on the middle dot, query strings, phone checks and masking, width-based truncation, JSON array
 * strings and asset reading. buildPriceText reuses formatPrice and string resources to produce a
 * priced span.
 */
package com.tordatro.calvevan.libs.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import com.tordatro.calvevan.libs.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;

/**
 * 字符串处理工具
 */
public class StringUtil {

    // HTML 标签正则
    private static final String HTML_TAG_REGEX = "<[^>]+>";

    /**
     * 时间戳格式化时间 yyyy-MM-dd
     */
    public static String formatDate(long timestamp){
        // The timestamp is in seconds and is scaled to milliseconds; formatting uses the device's
        // default time zone and locale.
        Date date = new Date(timestamp*1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    /**
     * 将数字格式化为至少scale位整数，不够补零
     */
    public static String formatWithZeros( double number,int scale){
        // The pattern is "###" plus scale zeros, so scale 3 gives "###000" and 7 formats as "007";
        // no fraction digits are kept, so the value is rounded to an integer.
        StringBuilder builder = new StringBuilder("###");
        for( int i = 0;i< scale;i++){
            builder.append("0");
        }
        DecimalFormat decimalFormat = new DecimalFormat(builder.toString());

        return decimalFormat.format(number);
    }

    /**
     * 将段落拆分，标准是一句话一段从正则匹配以mid_dot为库切割
     */
    public static void splitSegments(List<String> segments,String paragraph){

        // 去除HTML标签
        Pattern pattern = Pattern.compile(HTML_TAG_REGEX, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(paragraph);
        paragraph = matcher.replaceAll("");


        // When the text begins with a dot, that first match is consumed so the following find
        // lands on the next dot and the leading piece is not empty.
        Matcher matcherDot = Pattern.compile("·").matcher(paragraph);
        if( paragraph.indexOf("·") == 0){
            matcherDot.find();
        }

        if( matcherDot.find()){
            int pos = matcherDot.start();
            String sentence = paragraph.substring(0,pos).replaceAll("·","").trim();
            if( sentence.length()>0) {
                segments.add(sentence);
            }
            // Recursion resumes at the dot itself, which is why each call skips a leading dot:
            // "A·B·C" adds "A", then "B", then "C".
            splitSegments(segments,paragraph.substring(pos));
        }else {
            String sentence = paragraph.replaceAll("·","").trim();

            if( sentence.length()>0) {
                segments.add(sentence);
            }
        }
    }

    /**
     * 格式化存储空间数字至指定精度
     */
    public static String formatMegabytes(long bytes){
        // 一兆
        final long unit = 1024*1024;

        // 保留一位小数
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        // 0.1 兆舍入为0
        if( bytes>(1024*1024/10)){
            // Above 104857 bytes (a tenth of a megabyte, integer-divided) the value is shown with
            // one decimal, so 1572864 gives "1.5M"; anything at or below that gives "0M".
            return decimalFormat.format(bytes/(1.0*unit))+"M";
        }else {
            return "0M";
        }
    }

    /**
     * 拼接请求列表（a=b&c=d）
     */
    public static String buildQueryString(Map<String,String> data){

        Set<String> keys = data.keySet();

        List<String> keyList = new ArrayList<String>(keys);
        // Keys are sorted so the output order is stable; null or empty values are skipped and the
        // trailing "&" is cut, so {b=2, a=1, c=""} gives "a=1&b=2".
        Collections.sort(keyList);

        String buffer = "";

        for(String key:keyList){

            String value = data.get(key);

            if(!TextUtils.isEmpty(value)){

                buffer += key+"="+value+"&";

            }
        }

         return buffer.length()>0? buffer.substring(0, buffer.lastIndexOf("&")):"";

    }

    /**
     * 1.00 => 1
     * 1.01 => 1.01
     * 1.20 => 1.2
     */
    public static String formatPrice(double price){

        String priceStr = new DecimalFormat("#0.00").format(price);

        try {
            String[] secs= priceStr.split("\\.");
            // pos is the first zero in the two decimals: "1.20" has it at 1, so zeros are stripped
            // from the fraction to give "1.2", while "1.01" has it at 0 and stays. If the locale's
            // decimal separator is not ".", secs[1] throws and the catch keeps the formatted text.
            int pos = secs[1].indexOf("0");

            if( secs[1].equals("00")){
                priceStr = secs[0];
            }else if(pos == 1){
                priceStr = secs[0]+"."+secs[1].replace("0","");
            }
        }catch (Exception e){

        }
        return priceStr;
    }


    /**
     * 根據calendar获取中式日期 yyyy-MM-dd
     */
    public static String formatCalendarDate(Calendar calendar){
        if( calendar == null){
            return "";
        }
        int y = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so the +1 turns month index 2 into "03" after padding.
        int m =calendar.get(Calendar.MONTH)+1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);

        String dateText=""+y+"-";
        if (m<10){
            dateText+="0";
        }
        dateText+=m+"-";
        if (d<10){
            dateText+="0";
        }
        dateText+=d;
        return dateText;
    }

    /**
     * 获取没有后缀名的文件名
     */
    public static String getFileNameWithoutExtension(String path) {
        String result = null;
        if (path != null) {
            // A null path, or a path with no "/", returns null; only the last dot is removed, so
            // "/a/b.tar.gz" gives "b.tar".
            if (path.lastIndexOf("/") != -1) {
                result = path.substring(path.lastIndexOf("/") + 1, path.length());
                if (result.lastIndexOf(".") != -1) {
                    result = result.substring(0, result.lastIndexOf("."));
                }
            }
        }
        return result;
    }

    /**
     * ***** 替换手机号码
     */
    public static String maskPhoneNumber(String number){
        StringBuilder builder = new StringBuilder();
        for( int i =0;i<number.length();i++){
            // Positions 3 to 6 become "*", so "abcdefghijk" becomes "abc****hijk"; shorter input
            // masks only the positions it has.
            if( i>2 &&i<7){
                builder.append('*');
            }else {
                builder.append(number.charAt(i));
            }
        }
        return builder.toString();
    }

    /**
     * 判断是否为以1开头的11位手机号码
     */
    public static boolean isMobileNumber(String mobileNumber) {
        // matches requires the whole string, so the input must be a "1" followed by exactly ten
        // digits with nothing around it.
        Pattern p = Pattern.compile("^(1)\\d{10}$");
        Matcher m = p.matcher(mobileNumber);
        return m.matches();
    }

    /**
     * 截取指定长度字符，汉字算2个，超出处理为省略号
     */
    public static String truncate( String str,int len){
        // An empty string returns "", and len 0 turns any non-empty input into "…" on the first
        // pass.
        int strlen=0;
        char [] chars=str.toCharArray();
        String result="";
        for(char c:chars){
            if(strlen>=len){
                result+="…";
                break;
            }
            String curChar=String.valueOf(c);
            // Default-charset byte length capped at 2, so ASCII counts 1 and a Chinese character
            // counts 2. The character that would pass len becomes "…": truncate("ab中", 3) gives
            // "ab…", and text left once len is full gets one too: truncate("abcd", 3) gives "abc…".
            int min=Math.min(curChar.getBytes().length,2);
            strlen+=min;
            if(strlen>len){
                result+="…";
                break;
            }else{
                result+=c;
            }
        }
        return result;
    }

    /**
     * 拆分list为格式为String
     */
    public static List<String> splitToList(String str, String reg){
        if( TextUtils.isEmpty(str)){
            return null;
        }else {
           // reg is a regular expression, not a literal; split drops trailing empty pieces and the
           // returned list is fixed-size.
           return Arrays.asList(str.split(reg));
        }
    }


    /**
     * 将list转化为json string
     */
    public static String listToJsonString(List list){

        if( list!= null && !list.isEmpty()){
            // Each element becomes one item of the JSONArray; a null or empty list gives null
            // rather than "[]".
            return  toJsonArray(list.toArray(new Object[list.size()]));
        }else {
            return  null;
        }
    }

    /**
     * 将一个或多个对象转为JSON数组字符串
     *
     * @param arg 一个或者多个对象
     */
    public static String toJsonArray(Object... arg) {
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < arg.length; i++) {
            jsonArray.put(arg[i]);
        }

        return jsonArray.toString();
    }

    /**
     * 读取asset文件内容
     */
    public static String readAssetFile(Context context,String fileName){
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader( new InputStreamReader(context.getAssets().open(fileName)));
            String line = reader.readLine();
            while(line!= null){
                // readLine strips line terminators and nothing is added back, so lines are joined
                // end to end; on IOException the text read so far is returned.
                builder.append(line);
                line = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * 构建价格显示串。
     * 两者都小于零，则为空串
     * 两者都等于零，则显示 免费
     * 现价不小于零且原价大于零，则按元的格式显示现价，末尾字符字号缩小
     * 其余情况为空串
     *
     * @param price 商品现价
     * @param originalPrice 商品原价
     * @param textSize 文字大小（基准），用于对齐
     */
    public static SpannableString buildPriceText(Context context,int price,int originalPrice,int textSize){
        SpannableString spannableString;
        // The ints are widened to double for formatPrice, so 12 yields "12"; both strings are
        // built before any branch uses them.
        String priceStr = formatPrice(price);
        String originalPriceStr = formatPrice(originalPrice);

        // Traced cases: price 0 with originalPrice 5 shows the yuan text, while price 5 with
        // originalPrice 0, or price -1 with originalPrice 5, falls to the empty else branch.
        if(price<0 && originalPrice<0){
            spannableString = new SpannableString("");

        }else if(price==0 && originalPrice==0){
            String text = context.getString(R.string.free);

            spannableString = new  SpannableString( text);

        }else if( price>=0 && originalPrice>0) {

            String text = context.getString(R.string.format_yuan, priceStr);

            // The size span uses dip units because of the true flag, is textSize minus 6, and
            // covers exactly the final character.
            spannableString = new SpannableString(text);

            // 末尾字符字号缩小
            spannableString.setSpan(new AbsoluteSizeSpan(textSize-6,true),
                    text.length()-1,text.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        }else {
            spannableString = new SpannableString("");

        }

        return spannableString;
    }

    /**
     * 验证手机格式
     */
    public static boolean isPhoneNumber(String number) throws PatternSyntaxException {
        // 验证手机号
        String REGEX_MOBILE = "^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";
        // The number must be one of the listed three-character prefixes followed by exactly eight
        // digits, matched against the whole string; the pattern is compiled on every call.
        return Pattern.compile(REGEX_MOBILE).matcher(number).matches();
    }

    public final static String DASH = "-";
}
