/*
 * Reads a QR code from an image file or Bitmap with ZXing, and writes Bitmaps to disk as JPEG.
 * Decoding first passes the image through comp, which re-encodes it as JPEG and downsamples it
 * toward 400 px on the long side. comp then hands the result to compressImage, which lowers JPEG
 * quality until the encoding fits in 100 KB. The pixels of that final bitmap feed the QR reader,
 * and both decode paths return an empty string instead of throwing.
 */
package com.telnovik.ubase.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class BitmapUtil {
    public static String parseQRcode(String filePath) {
        // A null result from decodeFile ends here with an empty string, the same value a failed
        // decode returns.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, null);
        if (bitmap == null) {
            return "";
        }
        return parseQRcode(bitmap);
    }

    public static String parseQRcode(Bitmap bitmap) {
        // Width, height and pixels below all come from the shrunk copy, not from the caller's
        // bitmap.
        bitmap = comp(bitmap);
        // 获取图片的宽和高
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();
        // 获取图片中的颜色
        int[] colors = new int[bitmapW * bitmapH];
        // Fills colors row by row with packed ARGB ints at stride bitmapW, the layout
        // RGBLuminanceSource takes.
        bitmap.getPixels(colors, 0, bitmapW, 0, 0, bitmapW, bitmapH);
        // 创建读取二维码类
        QRCodeReader reader = new QRCodeReader();
        // 创建二维码解析参数
        Map<DecodeHintType, Object> hintMap = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hintMap.put(DecodeHintType.TRY_HARDER, Boolean.TRUE); // 优化精度
        hintMap.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 字符编码
        try {
            // HybridBinarizer turns luminance into black and white before QRCodeReader searches
            // it; no code found, bad checksum and bad format all map to an empty string.
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmapW, bitmapH, colors)));
            return reader.decode(binaryBitmap, hintMap).getText();
        } catch (NotFoundException | ChecksumException | FormatException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 按尺寸采样压缩图片
     */
    private static Bitmap comp(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer division puts the cutoff at 1025 KB: 1,049,599 bytes gives 1024 and stays at
        // quality 100, while 1,049,600 bytes gives 1025 and is re-encoded at 50.
        if (baos.toByteArray().length / 1024 > 1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设为true，只读取尺寸
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight; the stream is
        // then spent, so a fresh one is built from the same bytes for the real decode.
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 400f;//这里设置高度为400f
        float ww = 400f;//这里设置宽度为400f
        //缩放比 由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // Example: 3000x2000 takes the width branch, be = (int)(3000 / 400f) = 7; 300x900 takes
        // the height branch, be = 2; a square image takes neither branch and keeps be = 1.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }

        if (be <= 0) {
            be = 1;
        }

        newOpts.inSampleSize = be;//设置采样率
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        return compressImage(bitmap);//再进行质量压缩
    }

    /**
     * 二次压缩图片
     * 质量压缩
     */
    private static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Each pass re-encodes the same bitmap at the current quality and then lowers it by 10, so
        // passes run at 100, 90, 80 and so on until the output is 100 KB or less.
        while (baos.toByteArray().length / 1024 > 100) { //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10

        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // Decoding the kept bytes yields a new bitmap that carries the quality loss; the input
        // bitmap is left as it was.
        return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
    }

    /**
     * Creates missing parent folders and the file, then writes quality-100 JPEG; returns true
     * after flush and close, or false when opening or writing throws an IOException.
     */
    public static boolean saveBitmap(String path,Bitmap bitmap){
        File files = new File(path);
        try {
            if (!files.exists()) {
                File parent = files.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                files.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(files);
            try {
                // 将Bitmap压缩成JPEG编码，质量为100%存储
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 这里最后一个参数0-100，100表示不压缩直接导出
                fos.flush();
            } finally {
                fos.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
