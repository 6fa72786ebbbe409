/*
 * Static helpers for an Android app: root detection, distance between coordinates on a sphere,
 * small intent and preference shortcuts, a wrapping sequence counter, number, money and date
 * formatting, and a text dump of an AMap location fix. Root detection combines a build-tag check,
 * a file-existence check and a shell run of which su through the nested ShellExecutor. The date
 * formatters take epoch milliseconds as decimal strings, the form parseDateTimeToMillis returns,
 * and format them in the default time zone; formatDateRange composes formatYear, formatDate and
 * formatMonthDay. formatPriceText builds on formatMoney. The only shared mutable state is the
 * atomic counter behind nextSequence.
 */
package com.calvevan.lslx.image;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.calvevan.lslx.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class AppUtils {

    /**
     * Radius in metres, used both to place points on the sphere and to turn the central angle back
     * into an arc, so distances come out in metres.
     */
    private static final double EARTH_RADIUS = 6378137.0;//赤道半径
    /**
     * Holds the value nextSequence will hand out next; it starts at 1 and is shared by all
     * callers.
     */
    private static final AtomicInteger sequence = new AtomicInteger(1);

    /**
     * 检测设备是否已root
     */
    public static boolean isRooted() {
        // The checks short-circuit left to right, so the shell process in hasSuBinary is started
        // only when neither cheaper check reports root.
        return isTestKeysBuild() || hasSuperuserApk() || hasSuBinary();
    }

    /**
     * Build.TAGS contains "test-keys" on builds signed with test keys; a null tag string counts as
     * not rooted.
     */
    public static boolean isTestKeysBuild() {
        String tag = Build.TAGS;
        if(tag == null)
            return false;
        return tag.contains("test-keys");
    }
    /**
     * Looks at one fixed path only; any exception while checking, such as a security refusal, is
     * treated as the file being absent.
     */
    public static boolean hasSuperuserApk(){
        String superPath = "/system/app/Superuser.apk";
        try{
            File file = new File(superPath);
            if(file.exists()){
                return true;
            }
        }catch (Exception e){
        }
        return false;
    }
    /**
     * Runs which su through ShellExecutor and treats any output line as the path of an su binary.
     */
    public static boolean hasSuBinary() {
        ShellExecutor shellExecutor = new ShellExecutor();
        ArrayList<String> output = shellExecutor.executeCommand(ShellExecutor.SuCommand.check_su_binary);
        // executeCommand returns null when the process cannot be started, and no lines when which
        // finds no su.
        return output != null && !output.isEmpty();
    }

    /**
     * 获得源于地表两个坐标点lat1,lon1和lat2,lon2的弧长
     * @return 以米为单位
     */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        // Degrees become radians, e.g. 180 becomes π.
        lon1 = toRadians(lon1);
        lat1 = toRadians(lat1);
        lon2 = toRadians(lon2);
        lat2 = toRadians(lat2);
        // Latitude becomes the polar angle from the north pole: both branches reduce to π/2 minus
        // the latitude, so 30° becomes 60° and −30° becomes 120°.
        if(lat1<0)
            lat1 = Math.PI/2+Math.abs(lat1);
        else
            lat1 = Math.PI/2-Math.abs(lat1);
        // Negative longitudes are shifted into [0, 2π); sine and cosine do not change, so the
        // coordinates below come out the same either way.
        if(lon1<0)
            lon1 = 2*Math.PI-Math.abs(lon1);
        if(lat2<0)
            lat2 = Math.PI/2+Math.abs(lat2);
        else
            lat2 = Math.PI/2-Math.abs(lat2);
        if(lon2<0)
            lon2 = 2*Math.PI-Math.abs(lon2);
        // Spherical to Cartesian: x and y depend on longitude and polar angle, z on the polar
        // angle alone, all scaled by the radius.
        double x1 = EARTH_RADIUS*Math.cos(lon1)*Math.sin(lat1);
        double y1 = EARTH_RADIUS*Math.sin(lon1)*Math.sin(lat1);
        double z1 = EARTH_RADIUS*Math.cos(lat1);
        double x2 = EARTH_RADIUS*Math.cos(lon2)*Math.sin(lat2);
        double y2 = EARTH_RADIUS*Math.sin(lon2)*Math.sin(lat2);
        double z2 = EARTH_RADIUS*Math.cos(lat2);
        // d is the straight chord through the sphere between the two points.
        double d = Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2)+(z1-z2)*(z1-z2));
        //余弦定理求夹角
        double theta = Math.acos((EARTH_RADIUS*EARTH_RADIUS+EARTH_RADIUS*EARTH_RADIUS-d*d)/(2*EARTH_RADIUS*EARTH_RADIUS));
        // Arc length is central angle times radius. Example: two equator points 1° of longitude
        // apart give a chord of about 111318 m, an angle of about 0.017453 rad and an arc of about
        // 111319.5 m.
        return theta*EARTH_RADIUS;
    }

    private static double toRadians(double d){
        return d*Math.PI/180;
    }

    /**
     * 是否超出一定范围
     */
    public static boolean isBeyondDistance(double lat1, double lon1, double lat2, double lon2, long range){
        // Strictly greater, so a distance exactly equal to range, in metres, still counts as
        // within range.
        return distanceMeters(lat1,lon1,lat2,lon2) > range;
    }

    /**
     * 判断指定包名是否在栈顶
     */
    public static boolean isPackageOnTop(Context context, String packageName){
        System.out.println("**********************top packageName:" + packageName);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most one task is requested, most recent first, so index 0 is the foreground task when
        // the list is not empty.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
        if(runningTaskInfoList.size() > 0){
            System.out.println("*********************curr packageName:" + runningTaskInfoList.get(0).topActivity.getPackageName());
            // Compares the package of the top activity with the given name; a null packageName
            // throws here when a task exists.
            if(packageName.equals(runningTaskInfoList.get(0).topActivity.getPackageName()))
                return true;
        }
        return false;
    }

    /**
     * 拨打电话（跳转到拨号界面，用户手动点击拨打）
     * @param phoneNum 电话号码
     */
    public static void dialPhone(Context context, String phoneNum) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Uri uri = Uri.parse("tel:" + phoneNum);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(intent);
    }

    /**
     * 保存Int类型的数值到指定sp
     * @param name      保存sp的名字
     * @param key       以此为键名保存
     * @param value     保存的数值
     */
    public static void saveIntPreference(Context context, String name, String key, int value){
        // The preference file is chosen by name; apply() updates the in-memory values at once and
        // writes to disk in the background without reporting failure.
        context.getSharedPreferences(name, Context.MODE_APPEND)
                .edit()
                .putInt(key, value)
                .apply();
    }

    public static int nextSequence() {
        int old;
        int next;
        // Compare-and-set loop: if another thread changes the counter between get and
        // compareAndSet, the loop rereads and retries, so concurrent callers never receive the
        // same value from one step.
        do {
            old = sequence.get();
            next = old + 1;
            // Past 16777215 the counter restarts at 1, so returned values run from 1 to 16777215
            // and 0 is never handed out; e.g. a stored 16777215 is returned and 1 is stored.
            if(next > 16777215){
                next = 1;
            }
        } while (!sequence.compareAndSet(old, next));

        // Returns the value from before the increment.
        return old;
    }
    public static boolean isCollectionEmpty(Collection collection) {
        // Null is treated the same as a collection with no elements.
        if (collection == null || collection.isEmpty()) {
            return true;
        }

        return false;
    }

    public static double roundToTwoDecimals(double v) {
        // Locale.US fixes '.' as the decimal separator and disabling grouping drops thousands
        // commas, so Double.valueOf can parse the text back; e.g. 1234.567 becomes "1234.57",
        // whereas with grouping "1,234.57" would not parse.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setGroupingUsed(false);
        // Rounding uses the formatter's default half-even mode, so 0.125 becomes 0.12.
        nf.setMaximumFractionDigits(2);
        String numberString = nf.format(v);
        return Double.valueOf(numberString).doubleValue();
    }

    /**
     * 解析定位结果
     */
    public synchronized static String describeLocation(AMapLocation loc){
        // A null location gives null, not an empty string.
        if(loc == null){
            return null;
        }
        StringBuffer sb = new StringBuffer();
        //errCode等于0代表定位成功，其他的为定位失败
        if(loc.getErrorCode() == 0){
            sb.append("定位成功" + "\n");
            sb.append("定位类型: " + loc.getLocationType() + "\n");
            sb.append("经    度    : " + loc.getLongitude() + "\n");
            sb.append("纬    度    : " + loc.getLatitude() + "\n");
            sb.append("精    度    : " + loc.getAccuracy() + "米" + "\n");
            sb.append("提供者    : " + loc.getProvider() + "\n");
            sb.append("速    度    : " + loc.getSpeed() + "米/秒" + "\n");
            sb.append("角    度    : " + loc.getBearing() + "\n");
            //获取当前提供定位服务的卫星个数
            sb.append("星    数    : " + loc.getSatellites() + "\n");
            sb.append("国    家    : " + loc.getCountry() + "\n");
            sb.append("省            : " + loc.getProvince() + "\n");
            sb.append("市            : " + loc.getCity() + "\n");
            sb.append("城市编码 : " + loc.getCityCode() + "\n");
            sb.append("区            : " + loc.getDistrict() + "\n");
            sb.append("区域 码   : " + loc.getAdCode() + "\n");
            sb.append("地    址    : " + loc.getAddress() + "\n");
            sb.append("兴趣点    : " + loc.getPoiName() + "\n");
        } else {
            //定位失败
            sb.append("定位失败" + "\n");
            // On failure only the error code, error info and location detail are listed.
            sb.append("错误码:" + loc.getErrorCode() + "\n");
            sb.append("错误信息:" + loc.getErrorInfo() + "\n");
            sb.append("错误描述:" + loc.getLocationDetail() + "\n");
        }
        return sb.toString();
    }

    public static String parseDateTimeToMillis(String dateTime) throws ParseException {
        // Parsed in the default time zone, so the same text yields different milliseconds on
        // devices in different zones; text not matching the pattern throws ParseException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date =sdf.parse(dateTime);
        // Epoch milliseconds as decimal text, the form the format helpers below accept.
        return String.valueOf(date.getTime());
    }

    /**
     * 格式成日期和24小时制时间："yyyy.MM.dd HH:mm:ss"
     */
    public static String formatDateTime(String timeInMillis){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        long lt;
        // The text must be decimal epoch milliseconds; null or non-numeric input throws
        // NumberFormatException.
        lt = new Long(timeInMillis);
        Date date = new Date(lt);
        return sdf.format(date);
    }

    public static String formatDate(String timeInMillis){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        long lt;
        lt = new Long(timeInMillis);
        Date date = new Date(lt);
        return sdf.format(date);
    }

    public static String formatYear(String timeInMillis){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        long lt;
        lt = new Long(timeInMillis);
        Date date = new Date(lt);
        return sdf.format(date);
    }

    public static String formatMonthDay(String timeInMillis){
        // The month is not padded but the day is padded to two digits, so month 3, day 9 gives
        // "3.09".
        SimpleDateFormat sdf = new SimpleDateFormat("M.dd");
        long lt;
        lt = new Long(timeInMillis);
        Date date = new Date(lt);
        return sdf.format(date);
    }

    public static String formatDateRange(String timeInMillis1, String timeInMillis2){
        // Different years give two full dates joined by '-' in the form yyyy.MM.dd-yyyy.MM.dd.
        if(!formatYear(timeInMillis1).equals(formatYear(timeInMillis2))){
            return String.format("%s-%s", formatDate(timeInMillis1), formatDate(timeInMillis2));
        }else {
            // Same year: different days give "M.dd-M.dd", e.g. month 3 day 5 to month 3 day 7
            // gives "3.05-3.07"; the same day gives just "3.05".
            if(!formatMonthDay(timeInMillis1).equals(formatMonthDay(timeInMillis2))){
                return String.format("%s-%s", formatMonthDay(timeInMillis1), formatMonthDay(timeInMillis2));
            }else {
                return formatMonthDay(timeInMillis1);
            }
        }
    }

    /**
     * 获取价格信息字符串，含¥ & 小数末字母(-1为无此价格)
     */
    public static SpannableString formatPriceText(Context context, double minPrice, double maxPrice, int fontSize){
        // Only minPrice is ever shown; maxPrice only decides which form is used.
        String text = formatMoney(minPrice);
        SpannableString spannableString;
        // Branch order matters: both negative gives empty text, both zero the free string, equal
        // (so both positive) a single price, both positive but different the "from" form, and any
        // other mix, such as one zero and one positive, empty text. Example: 12.5 and 30 give
        // "12.5" in the from template.
        if(minPrice < 0 && maxPrice < 0){
            spannableString = new SpannableString("");
        }else if(minPrice == 0 && maxPrice == 0){
            text = context.getString(R.string.free);
            spannableString = new SpannableString(text);
        }else if(minPrice == maxPrice){
            text = context.getString(R.string.format_yuan, text);
            spannableString = new SpannableString(text);
        }else if(minPrice > 0 && maxPrice > 0){
            text = context.getString(R.string.format_from_yuan, text);
            spannableString = new SpannableString(text);
            // The last character of the formatted text is drawn at fontSize-6; the true flag makes
            // that size density-independent pixels.
            spannableString.setSpan(new
                    AbsoluteSizeSpan(fontSize-6, true), text.length()-1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }else{
            spannableString = new SpannableString("");
        }
        return  spannableString;
    }

    /**
     * 数字转换成金额显示(小数点后有0的时候省略显示)
     */
    public static String formatMoney(double money){

        // The pattern always gives at least one integer digit and exactly two decimals, rounded
        // half-even, using the default locale's symbols.
        DecimalFormat df = new DecimalFormat("#0.00");
        String d = df.format(money);
        try{
            // The fraction is trimmed: "00" drops it (12.00 gives "12"); a nonzero first digit
            // followed by 0 loses the zero (12.50 gives "12.5"); "05" keeps both digits (12.05
            // gives "12.05").
            String s[]=d.split("\\.");
            int pos = s[1].indexOf("0");
            if(s[1].equals("00")){
                d = s[0];
            }else if(pos == 1){
                d = s[0] + "." + s[1].replace("0", "");
            }
        }catch (Exception e){

        }
        return d;
    }

    /**
     * Executes UNIX command.
     */
    public static class ShellExecutor {
        /**
         * Log tag is the class's fully qualified name.
         */
        private static String tag = ShellExecutor.class.getName();


        /**
         * @param command UNIX command to execute.
         * @return Console output or null if fail to perform action.
         */
        public ArrayList<String> executeCommand(SuCommand command) {
            Process process = null;
            try{
                // exec with an argument array starts the program directly, with no shell, so
                // arguments need no quoting; a failure to start returns null rather than an empty
                // list.
                process = Runtime.getRuntime().exec(command.args);
            } catch (Exception e){
                return null;
            }
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            ArrayList<String> fullResponse = new ArrayList<String>();
            try {
                // Reads standard output until the process closes it; standard error is not read. A
                // read error ends the loop and the lines gathered so far are still returned.
                while ((line = bufferedReader.readLine()) != null){
                    Log.d(tag, "--> Line received: " + line);
                    fullResponse.add(line);
                }

            } catch (Exception e){
                e.printStackTrace();
            }

            Log.d(tag, "--> Full response was: " + fullResponse);
            return fullResponse;
        }

        public static enum SuCommand{
            /**
             * Runs which from /system/xbin with the argument su; it prints su's path when found
             * and nothing otherwise.
             */
            check_su_binary(new String[]{"/system/xbin/which", "su"});

            /**
             * Argument vector handed to exec, program path first.
             */
            String[] args;

            private SuCommand(String[] command) {
                this.args = command;
            }
        }
    }
}
