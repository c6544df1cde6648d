/*
 * Rotates a decoded JPEG by 90, 180 or 270 degrees by copying its pixels into a native buffer
 * owned by the bitmap_convert library, then writes the result back to a file. An instance holds at
 * most one native buffer: storeBitmapData fills it, the rotate methods hand it to native rotation
 * calls, and takeBitmap builds a Bitmap from it and frees it, with finalize freeing any buffer
 * that was never taken. saveRotatedBitmap runs that sequence under a class-wide lock, then uses
 * two stored preferences to pick the JPEG quality and whether to strip the ICC segment before
 * writing. saveJpegWithOrientation skips pixel work and writes the bytes with an EXIF orientation
 * tag instead.
 */
package jacky.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.telrevex.pro.App;

import common.util.log.LogUtil;

import com.zenvatro.util.AppUtil;
import app.util.PrefUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 借助本地库 bitmap_convert 在native内存中存储和旋转Bitmap
 */
public class BitmapConvert {
    static {
        // Loaded when the class is first initialised; every jni method below depends on it.
        System.loadLibrary("bitmap_convert");
    }


    /**
     * ByteBuffer nativeBuffer 存放此bitmap的关键数据
     */
    private ByteBuffer nativeBuffer = null;

    public BitmapConvert() {

    }

    public BitmapConvert(Bitmap bitmap){
        storeBitmapData(bitmap);
    }

    /**
     * A failure in close is swallowed so that a finally block never throws; null is ignored.
     */
    private static void closeQuietly(Closeable clo){
        if(clo==null)return;
        try {
            clo.close();
        } catch (IOException e) {
        }
    }

    /**
     * 使用结束后必须真切底层内存，否则内存不会被释放
     */
    private void releaseBitmapData(){
        // Setting the field to null after freeing makes a second call from takeBitmap or finalize
        // a no-op, so the buffer is never freed twice.
        if(nativeBuffer==null)return;
        jniFreeBitmapData(nativeBuffer);
        nativeBuffer=null;
    }

    private Bitmap getStoredBitmap(){
        // Returns null when nothing was stored or the data has already been taken.
        if(nativeBuffer==null)return null;
        return jniGetBitmapFromStoredBitmapData(nativeBuffer);
    }

    /**
     * 旋转图片,并保存
     */
    public static void saveRotatedBitmap(final Context context,
                                         int orientation,
                                         final byte[] bytes,
                                         final File file){
        // With angle 0 the method returns at once and writes nothing to the file.
        if(orientation==0)return;//不需要处理
        Bitmap bitmap=null;
        try {
            Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // The class-wide lock makes concurrent calls of this method store, rotate and take one
            // native copy at a time.
            synchronized (BitmapConvert.class){
                BitmapConvert conv = new BitmapConvert(bm);
                if(orientation==90){
                    conv.rotateBitmapCw90();//90度顺时针
                }else if(orientation==180){
                    conv.rotateBitmap180();
                }else if(orientation==270){
                    conv.rotateBitmapCcw90();//90度逆时针
                }else{
                    // Any other angle, such as 360 or -90, throws, and only OutOfMemoryError is
                    // caught below, so the exception reaches the caller.
                    throw new IllegalArgumentException("rotate err,only 90/180/270."+"but input "+orientation);
                }
                // takeBitmap builds the Bitmap and then frees the native buffer, so conv cannot be
                // used again.
                bitmap= conv.takeBitmap();//用完了,释放内存
            }
        }catch (OutOfMemoryError e){
            LogUtil.error(e.getMessage());
            return;
        }

        if(bitmap==null){
            //转换失败
            AppUtil.showToast(App.getInstance(),"BitmapConvert fail..."+file.getName());
            return;
        }

        // Defaults are repair on and compression off, so an unconfigured device writes at quality
        // 95 through the stripping path.
        boolean needJpegRepair = PrefUtil.getBoolean("file_common", "needJpegRepair", true);
        boolean compress = PrefUtil.getBoolean("file_common", "takePhotoCompress", false);
        int quality=compress?80:95;
        if(needJpegRepair){
            // Encoding into memory first is needed because stripJpegMarker works on a byte array
            // before anything reaches the file.
            ByteArrayOutputStream baos =new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG,quality,baos);
            bitmap.recycle();//已转成BYTE
            byte[] bs = baos.toByteArray();
            bs=stripJpegMarker(bs);//移除ICC段
            writeBytesToFile(bs,file);
            return;
        }

        FileOutputStream fos=null;
        try {
            // fos is assigned inside the call so the finally block can close it even if compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG,quality,fos=new FileOutputStream(file));
            bitmap.recycle();
        } catch (Exception e) {
            LogUtil.error(e);
        }finally {
            closeQuietly(fos);
        }
    }


    /**
     * 写入图片并设置EXIF方向标记
     * @param orientation 旋转角度
     */
    public static void saveJpegWithOrientation(byte[] bytes,int orientation,File file){
        // ExifInterface edits an existing file, so the unchanged bytes must be on disk before the
        // tag is added.
        writeBytesToFile(bytes,file);//照片先写进去
        // An angle of zero or less leaves the file without an orientation tag.
        if(orientation<=0)return;
        try {
            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,String.valueOf(exifOrientation(orientation)));
            exifInterface.saveAttributes();//修改完要save才能生效
        } catch (IOException e) {
            LogUtil.error(e);
        }
    }

    /**
     * 移除JPEG中的ICC段
     */
    private static byte[] stripJpegMarker(byte[] bys) {
        // Searches offsets 2 to 299 for the byte 2 followed by 0x40 or 0x28 and then "ICC"; only
        // the first match is removed.
        int start=-1,end=-1;//start为段起点,end为长度字节的位置
        int tlen=0;//移除的字节数
        for (int i=2;i<300;i++) {
            if(bys[i]==2 && (bys[i+1]==0x40 || bys[i+1]==0x28) && bys[i+2]=='I'
                    && bys[i+3]=='C' && bys[i+4]=='C'){
                // start is two bytes before the length field and end is the length field's first
                // byte.
                start = i-2;
                end = i;
                // tlen is the two-byte segment length plus the two marker bytes; with low byte
                // 0x40, the length field reads 576 and tlen is 578.
                tlen = (((0xFF&bys[end])<<8)|(0xFF&bys[end+1]))+2;
                break;
            }
        }
        // With no match the input array itself is returned.
        if(start==-1)return bys;

        // With start 18 and tlen 578, bytes 0 to 17 are kept, bytes 18 to 595 are dropped, and
        // everything from 596 onward moves down to offset 18.
        byte[] nbs=new byte[bys.length-tlen];
        //复制头信息
        System.arraycopy(bys,0,nbs,0,start);
        //复制照片信息，原数据的结尾内容
        System.arraycopy(bys, start+tlen, nbs, start, nbs.length-start);
        return nbs;
    }
    private static void writeBytesToFile(byte[] bytes,File file){
        // Null or empty data is not written; a toast names the file instead.
        if(bytes==null || bytes.length==0){
            AppUtil.showToast(App.getInstance(),"Bitmap convert write empty data..."+file.getName());
            return;
        }

        FileOutputStream fos=null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes);
        } catch (Exception e) {
            // Write errors are only printed, and the caller is not told.
            e.printStackTrace();
        }finally {
            closeQuietly(fos);
        }
    }

    /**
     * 提取bitmap对象,之后会自动释放资源
     */
    public Bitmap takeBitmap(){
        // After this the instance holds no buffer, so the rotate calls do nothing until
        // storeBitmapData runs again.
        Bitmap btm = getStoredBitmap();
        releaseBitmapData();
        return btm;
    }

    /**
     * 旋转180度
     */
    public void rotateBitmap180(){
        // Each rotate method is a no-op when no bitmap is stored.
        if(nativeBuffer==null)return;
        jniRotateBitmap180(nativeBuffer);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Frees a buffer that was never released through takeBitmap.
        if(nativeBuffer==null)return;
        releaseBitmapData();
        //如果不真切释放nativeBuffer,内存一直随着JNI方法的使用而泄露
    }

    /**
     * 逆时针旋转90度
     */
    public  void rotateBitmapCcw90() {
        if(nativeBuffer==null)return;
        jniRotateBitmapCcw90(nativeBuffer);
    }

    /**
     * 顺时针旋转90度
     */
    public  void rotateBitmapCw90(){
        if(nativeBuffer==null)return;
        jniRotateBitmapCw90(nativeBuffer);
    }

    public void storeBitmapData(Bitmap bitmap){
        // The old buffer is freed first, so replacing the data does not orphan native memory.
        if(nativeBuffer!=null)releaseBitmapData();
        nativeBuffer = jniStoreBitmapData(bitmap);
    }

    private native ByteBuffer jniStoreBitmapData(Bitmap bitmap);
    private native void jniFreeBitmapData(ByteBuffer pBuffer);
    private native Bitmap jniGetBitmapFromStoredBitmapData(ByteBuffer pBuffer);
    private native void jniRotateBitmapCcw90(ByteBuffer pBuffer);
    private native void jniRotateBitmap180(ByteBuffer pBuffer);
    private native void jniRotateBitmapCw90(ByteBuffer pBuffer);

    private static int exifOrientation(int orientation){
        // 1 is the EXIF value for normal orientation, and angles other than 90, 180 and 270 map to
        // it; 6, 3 and 8 are the EXIF codes for those three rotations.
        int exifRotation = 1;
        switch (orientation) {
            case 90:
                exifRotation= 6;
                break;
            case 180:
                exifRotation =3;
                break;
            case 270:
                exifRotation = 8;
                break;
        }
        return exifRotation;
    }
}
