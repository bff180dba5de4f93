/*
 * Hides a "package;udid;" string in the pixels of a 99×102 ARGB bitmap inserted into the shared
 * external image store, with the package name as title and the udid as description. writeUDID
 * deletes any earlier image found for the package and inserts a new one through writeImage.
 * Reading goes through queryImageIdAndUdid: first by title, taking the description or else
 * decoding the pixels. If that yields nothing, it scans every 99×102 image and decodes each until
 * one carries the same package. contentByte2ColorByte and colorByte2ContentByte do the pixel
 * coding on top of writeSplitValue and readSplitValue.
 */
package com.m4399.framework.manager.udid;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.utils.AppUtils;
import com.m4399.forumslib.utils.BitmapUtils;
import com.m4399.framework.utils.FileUtils;

import common.log.Logger;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 通过图片读取信息
 */

public class UdidImageUtil {

    public static final int FILL_COLOR = -16777217;// 用于填充的颜色

    /**
     * Both the encoder and the size query rely on this exact size: 99×102 gives 10098 pixels, room
     * for the length pixel plus 560 bytes at 18 pixels each.
     */
    public static final int WIDTH  = 99;
    public static final int HEIGHT = 102;

    /**
     * Pixels per encoded byte: the first 17 each hold the quotient by 17, the last holds the
     * remainder. Changing it breaks decoding of images written with another value.
     */
    public static int SPLIT_NUMBER = 18;

    public static String combinePackageAndUdid(String packageName, String udid) {
        // The trailing semicolon ends the udid, so anything appended after it is cut off by
        // splitPackageAndUdid.
        return packageName + ";" + udid + ";";// 加上结尾分号
    }
    public static String[] splitPackageAndUdid(String packageAndUdid) {
        if (TextUtils.isEmpty(packageAndUdid)) return null;
        if (!packageAndUdid.contains(";")) return null;

        // split drops trailing empty strings, so "pkg;id;" gives ["pkg","id"]. "pkg;id;x;y" gives
        // four parts and is cut to the first two, while exactly three parts are returned as they
        // are.
        String[] result = packageAndUdid.split(";");
        if (result.length < 2) return null;

        // 结果大于3时, 说明结尾分号后面还有需要补充的信息, 这里对结果进行一次处理
        return result.length > 3 ? new String[] {result[0], result[1]} : result;
    }

    public static String queryUDID() {
        try{
            Application app = BaseApplication.getApplication();
            Object[] innerId = queryImageIdAndUdid(app.getContentResolver(), app.getPackageName());
            // Index 1 of the pair is the udid; a miss or any exception gives "" rather than null.
            return innerId == null ? "" : (String) innerId[1];
        }catch (Exception e){
            Logger.warn(e);
            return "";
        }
    }

    public static String writeUDID(String udid) {
        try{
            Application app = BaseApplication.getApplication();
            String packageName = app.getPackageName();
            String processName = AppUtils.getCurProcessName(app);
            // Only the process whose name equals the package writes; any other process returns
            // null without touching the image store.
            if (!packageName.equals(processName)) {
                Logger.warn(" %s \u975e\u4e3b\u8fdb\u7a0b\u4e0d\u8fdb\u884c\u4fdd\u5b58 ", processName);
                return null;
            }
            ContentResolver resolver = app.getContentResolver();
            Object[] innerId = queryImageIdAndUdid(resolver, packageName);
            if (innerId != null) {
                // Returns "" when the stored udid already matches, leaving the existing image in
                // place.
                if (udid.equals(innerId[1])) {
                    Logger.warn("\u65b0\u65e7udid\u503c\u4e00\u81f4, \u5ffd\u7565\u66f4\u65b0");
                    return "";
                }
                // 图片存在, 且更新, 则删除图片, 重新写入
                int result = resolver.delete(Media.EXTERNAL_CONTENT_URI, "_id=?",
                        new String[]{innerId[0].toString()} );
                Logger.warn("UdidManger delete old image, id %s, udid:%s, result:%s", innerId[0], innerId[1], result);
            }
            // Returns the inserted image's content URI string, or null if writing failed.
            return writeImage(resolver, packageName, udid);
        }catch(Exception e){
            Logger.warn(e);
            return null;
        }
    }

    public static Object[] queryImageIdAndUdid( ContentResolver contentResolver, String packageName ){

        // The title lookup can answer from the description column without decoding pixels; only a
        // null result falls through to the slower scan of every 99×102 image.
        Object[] imageIdAndUDID = queryImageIdAndUdidFromTitle(contentResolver, packageName);
        if( imageIdAndUDID != null  ){
            return imageIdAndUDID;
        }else {
            Logger.warn("queryImageIdAndUdidFromTitle \u67e5\u627e\u5931\u8d25, \u5c1d\u8bd5queryImageIdAndUdidFromSize");
        }

        return queryImageIdAndUdidFromSize(contentResolver, packageName);
    }

    public static Object[] queryImageIdAndUdidFromTitle(ContentResolver resolver, String packageName) {
        Cursor cursor = null;
        try {
            // Selects rows whose title equals the package name, which writeImage sets. Column 1 is
            // the description and column 2 the file path.
            cursor = resolver.query(Media.EXTERNAL_CONTENT_URI,
                    new String[]{ BaseColumns._ID, Media.DESCRIPTION, Media.DATA}, "title=?",
                    new String[]{packageName}, "");
            // Only the first matching row is examined, since every branch inside the loop returns.
            while(cursor.moveToNext()){
                long id = cursor.getLong(0);
                String udid = cursor.getString(1);
                if (!TextUtils.isEmpty(udid))
                    return new Object[]{id, udid};
                else {
                    // 这里对DESCRIPTION为空的数据特殊处理, 尝试从文件中读取一次
                    String path = cursor.getString(2);
                    udid = readImage(path, packageName);
                    Logger.warn("DESCRIPTION \u5b57\u6bb5\u4e0d\u5305\u542budid\u5185\u5bb9, \u5c1d\u8bd5\u4ece\u56fe\u7247\u5185\u5bb9\u4e2d\u89e3\u6790, \u7ed3\u679c\u4e3a: %s", udid);
                    if (TextUtils.isEmpty(udid)) {
                        Logger.warn("\u6839\u636eTitle\u67e5\u627e\u5230\u56fe\u7247, \u4f46\u662f\u8bfb\u53d6\u5931\u8d25, \u5220\u9664\u56fe\u7247");
                        // A title match whose pixels fail to decode is deleted, and null is
                        // returned, so the caller falls back to the size scan.
                        resolver.delete(Media.EXTERNAL_CONTENT_URI, "_id = ?",
                                new String[]{Long.toString(id)});
                        return null;
                    }
                    return new Object[]{id, udid};
                }
            }
            return null;
        } catch(Throwable e) {
            Logger.error(e.getMessage());
            return null;
        } finally{
            FileUtils.closeSilent(cursor);
        }
    }

    public static Object[] queryImageIdAndUdidFromSize(ContentResolver resolver, String packageName) {
        Cursor cursor = null;
        try {
            // Candidates are all images of exactly WIDTH×HEIGHT, whatever their title.
            cursor = resolver.query(Media.EXTERNAL_CONTENT_URI,
                    new String[]{ BaseColumns._ID, Media.DATA}, "width = ? and height = ? ",
                    new String[]{Integer.toString(WIDTH), Integer.toString(HEIGHT)}, "");
            while(cursor.moveToNext()){
                String path = cursor.getString(1);
                Logger.info("\u67e5\u8be2\u5230\u4fdd\u5b58udid\u7684\u56fe\u7247\u6587\u4ef6URI\u4e3a %s",path);
                String udid = readImage(path, packageName);
                // The first image whose decoded package equals packageName wins; images with
                // another package or undecodable pixels are skipped.
                if (!TextUtils.isEmpty(udid))
                    return new Object[]{cursor.getLong(0), udid};
            }
            return null;
        } catch(Throwable e){
            Logger.error(e.getMessage());
            return null;
        } finally{
            FileUtils.closeSilent(cursor);
        }
    }

    public static String writeImage(ContentResolver resolver, String packageName, String udid) {
        // 先填准备填充的数字
        int[] colors = contentByte2ColorByte(combinePackageAndUdid(packageName, udid)
                .getBytes(Charset.forName("UTF-8")));
        final Bitmap image = Bitmap.createBitmap(WIDTH, HEIGHT, android.graphics.Bitmap.Config.ARGB_8888);
        // Stride WIDTH matches the getPixels call in readImage, so content index i sits at row
        // i/99, column i%99.
        image.setPixels(colors, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        // The title is the package name and the description is the udid, which is what
        // queryImageIdAndUdidFromTitle reads back.
        String imageUrl = Media.insertImage(resolver, image, packageName, udid);
        Logger.warn("UdidManger insert udid:%s to Image.Media, result %s", udid, imageUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            OutputStream imageOut = null;
            try {
                imageOut = resolver.openOutputStream(Uri.parse(imageUrl));
                // Rewrites the stored content as lossless PNG so the exact channel values that the
                // decoder sums survive.
                image.compress(CompressFormat.PNG, 100, imageOut);
            } catch (FileNotFoundException e) {
                // If the URI cannot be opened for writing, null is returned even though the row
                // was already inserted.
                return null;
            } finally{
                FileUtils.closeSilent(imageOut);
            }
        }
        return imageUrl;
    }

    public static String readImage(String imageUrl, String packageName){
        String packageAndUdid = UdidImageUtil.readImage(imageUrl);
        if (TextUtils.isEmpty(packageAndUdid)) return null;
        String[] threeColumns = UdidImageUtil.splitPackageAndUdid(packageAndUdid);
        // threeColumns[0] is the package and [1] the udid; content written for another package is
        // rejected.
        if (threeColumns != null && packageName.equals(threeColumns[0]))
            return threeColumns[1];
        else {
            Logger.warn("packageAndUdid \u89e3\u6790\u5931\u8d25, packageName:%s", packageName);
            return null;
        }
    }

    public static String readImage(String imageUrl){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapUtils.decodeFile(imageUrl, new BitmapFactory.Options());
        if( bitmap == null ){
            Logger.info("\u6839\u636e\u56fe\u7247URI\u89e3\u6790\u56fe\u7247\u5931\u8d25");
            return null;
        }
        // Rejecting any other size also keeps the fixed-size getPixels call below within the
        // bitmap.
        if( bitmap.getHeight() != HEIGHT || bitmap.getWidth()!= WIDTH){
            Logger.info("\u56fe\u7247\u5c3a\u5bf8\u4e0d\u4e00\u81f4");
            return null;
        }
        options.inJustDecodeBounds = false;
        bitmap = BitmapUtils.decodeFile(imageUrl, new BitmapFactory.Options());
        // 根据图片大小获取像素数组
        int[] colors = new int[WIDTH*HEIGHT];
        bitmap.getPixels(colors,0, WIDTH, 0, 0, WIDTH, HEIGHT);
        // Bytes are read back as UTF-8, mirroring the encoding used in writeImage.
        byte[] bytes = colorByte2ContentByte(colors);
        String content = new String(bytes, Charset.forName("UTF-8"));
        Logger.info("\u89e3\u6790\u56fe\u7247\u5185\u5bb9, \u7ed3\u679c\u4e3a:%s", content);
        return content;
    }

    public static int[] contentByte2ColorByte(byte[] byteArray){
        int[] colorArray = new int[WIDTH*HEIGHT];
        // 先填补全为FILL_COLOR
        Arrays.fill(colorArray, FILL_COLOR);
        // 记录长度
        colorArray[0] = writeSplitValue(byteArray.length);
        for(int i = 0; i<byteArray.length; ++i){
            // Example for byte 97: 97/17 = 5 goes into 17 pixels and 97%17 = 12 into the 18th, so
            // the decoder sums 17×5+12 = 97. Byte i occupies pixels 1+18i through 18+18i.
            int value = byteArray[i] / (SPLIT_NUMBER-1);
            int color = writeSplitValue(value);
            int offset = 1 + i*SPLIT_NUMBER;
            for(int index = 0; index < SPLIT_NUMBER-1; index++){
                colorArray[offset+index] = color;
            }
            colorArray[offset+SPLIT_NUMBER-1] = writeSplitValue( byteArray[i] % (SPLIT_NUMBER - 1) );
        }
        return colorArray;
    }

    public static byte[] colorByte2ContentByte(int[] colorArray){
        // Length comes from pixel 0, and each byte is the sum of its 18 pixel values, narrowed to
        // byte by the compound +=.
        byte[] byteArray = new byte[readSplitValue(colorArray[0])];
        for(int i = 0; i<byteArray.length; ++i) {
            int offset = 1 + i*SPLIT_NUMBER;
            for(int index = 0; index < SPLIT_NUMBER; index++){
                byteArray[i] += readSplitValue(colorArray[offset+index]);
            }
        }
        return byteArray;
    }

    public static int readSplitValue(int value){
        // Sums how far red, green and blue each fall below 255, ignoring alpha, which turns colors
        // from writeSplitValue back into their value.
        return     255 - ((value >> 16) & 0xFF) + 0
                + (255 - ((value >> 8) & 0xFF) )
                + (255 - ((value) & 0xFF));
    }

    public static int writeSplitValue(int value){
        if( value == 0 ){
            // Zero maps to opaque white, which readSplitValue reads as 0+0+0.
            return -1;
        }
        else{
            // 红绿通道各减去value/2, 蓝通道减去value%2
            int half = value/2;
            // Starting from opaque white, red and green each lose value/2 and blue loses value%2.
            // For example, 7 gives red 252, green 252 and blue 254, read back as 3+3+1 = 7. The
            // round trip holds from 0 to 511, where value/2 still fits in one channel.
            int contentColor = -1 - (half << 16) - (half << 8) - value % 2;
            return contentColor;
        }
    }

}
