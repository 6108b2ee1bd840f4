/*
 * Keeps decoded bitmaps in an in-memory LRU cache and raw downloaded bytes in a DiskLruCache
 * folder, all behind one shared instance from getInstance. The memory cache is built at once,
 * while the disk cache opens on a background thread. Every disk method waits on mDiskCacheLock
 * until mDiskCacheReady is set, then does nothing if the cache is null. Streams are written by
 * addStreamToDiskCache under an MD5 key of the URL, and read back as a scaled bitmap, as a bitmap
 * taken from inside a zip, or as a raw stream.
 */
package com.jalmelio.sdk.imageloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.jalmelio.sdk.imageloader.utils.MxLogUtils;
import com.jalmelio.sdk.imageloader.utils.PhoneUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Function: 内存缓存和磁盘缓存的管理类
 */
public class ImageCache {

    //内存缓存，防止频繁访问磁盘
    private LruCache<String, Bitmap> mLruCache;
    //磁盘缓存
    private DiskLruCache mDiskLruCache;
    //ImageCache 单例
    private static ImageCache mImageCache;
    //私有锁
    private final Object mDiskCacheLock = new Object();
    //是否磁盘缓存准备好
    private boolean mDiskCacheReady = false;

    /**
     * Private, so instances come only from getInstance.
     */
    private ImageCache (){
        initMemCache();
        //初始化磁盘缓存是一个很耗时的动作所以在子线程上执行
        new Thread(new Runnable() {
            @Override
            public void run() {
                initDiskCache(false);
            }
        }).start();
    }

    /**
     * ImageCache获取单例模式
     * @return ImageCache 单例
     */
    public static ImageCache getInstance(){
        // Checks twice so the lock is taken only while no instance exists yet.
        if(mImageCache == null){
            synchronized (ImageCache.class){
                if(mImageCache == null){
                    mImageCache = new ImageCache();
                }
            }
        }
        return mImageCache;
    }

    /**
     * 初始化内存缓存
     */
    private void initMemCache(){
        MxLogUtils.d("initMemCache");
        long maxMem = Runtime.getRuntime().maxMemory();
        // maxMemory is in bytes, so this yields KB: a 128MB heap gives 134217728 × 0.125 / 1024 =
        // 16384 KB, while a 512MB heap gives 65536 KB and is capped to 32768 below.
        int memSize = Math.round(CacheConfig.MEM_CACHE_PERCENT * maxMem / 1024.0F);
        //计算内存缓存大小（KB），不超过上限
        memSize = memSize > CacheConfig.MEM_CACHE_MAXSIZE ?CacheConfig.MEM_CACHE_MAXSIZE :memSize;
       mLruCache = new LruCache<String, Bitmap>(memSize){
           @Override
           protected int sizeOf(String key, Bitmap value) {
               int size  = getBitmapSize(value) / 1024;
               // Bitmaps under 1KB still count as 1, so every entry uses part of the budget.
               return size == 0 ? 1 :size;
           }
       };
    }

    /**
     * 初始化磁盘缓存
     * @param reset 是否重置
     */
    private void initDiskCache(boolean reset){
        MxLogUtils.d("initDiskCache");
        synchronized (mDiskCacheLock){
            // Reopens only when there is no open cache or a reset was requested; otherwise it just
            // marks the cache ready.
            if(mDiskLruCache == null || mDiskLruCache.isClosed() || reset){
                try{
                    if(mDiskLruCache != null && reset){
                        mDiskLruCache.close();
                    }
                }catch (IOException e){
                    MxLogUtils.d("mDiskLruCache delete="+e);
                }

                File file = new File(CacheConfig.JALMELIO_PIC_CACHE_FOLDER);
                if(!file.exists()){
                    MxLogUtils.d("mkdirs for diskcache");
                    file.mkdirs();
                }
                //获取可用空间大小
                long diskCacheSize = cmpDiskCacheSize(file);
                MxLogUtils.d("initDiskCache diskCacheSize ＝ "+diskCacheSize);
                if(diskCacheSize > 0){
                    try{
                        // Opened with version 2 and one value per entry, so each entry holds a
                        // single stream at index 0.
                        mDiskLruCache = DiskLruCache.open(file, CacheConfig.DISK_CACHE_VERSION, 1, diskCacheSize);
                    }catch (IOException e){
                        mDiskLruCache = null;
                        MxLogUtils.e(e);
                    }
                }else{
                    mDiskLruCache = null;
                    MxLogUtils.w("disk space not enough! space = "+PhoneUtils.getUsableSpace(file));
                }
            }
            // Set, and waiters woken, even when opening failed, so blocked readers and writers go
            // on and find mDiskLruCache null instead of waiting forever.
            mDiskCacheReady = true;
            mDiskCacheLock.notifyAll();
        }
    }

    /**
     * Returns true only when a disk cache exists and its folder can be read and written. If the
     * cache exists but the folder is gone or inaccessible, it starts a background reset that
     * recreates the folder and reopens the cache, and returns false for this call. A null cache
     * returns false with no reset.
     */
    boolean isDiskCacheEnable(){
        boolean isEnable = false;
        if(mDiskLruCache != null){
            File file = new File(CacheConfig.JALMELIO_PIC_CACHE_FOLDER);
            if(file.exists() && file.canRead() && file.canWrite()){
                 isEnable = true;
            }else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initDiskCache(true);
                    }
                }).start();
            }
        }
        return isEnable;

    }

    /**
     * 添加Bitmap到内存缓存
     */
    void addBitmapToMemCache(Bitmap bitmap, String key, int width, int height){
        MxLogUtils.d("addBitmapToMemCache url = " + key + " width = " + width + " height = " + height);
        if(!TextUtils.isEmpty(key) && bitmap != null && mLruCache != null){
            // The key includes the requested size, so "a.jpg" at 100×200 is stored as
            // "a.jpg#W100#H200", apart from other sizes of the same image.
            mLruCache.put(getMemKey(key, width, height), bitmap);
        }
    }

    /**
     * 通过url 高宽 获取内存缓存中的Bitmap
     * @param key 图片地址
     */
    Bitmap getBitmapFromMemCache(String key, int width, int height){
        MxLogUtils.d("getBitmapFromMemCache url = " + key + " width = " + width + " height = " + height);
        String memKey = getMemKey(key, width, height);
        Bitmap bitmap = null;
        if(mLruCache != null)
            bitmap = mLruCache.get(memKey);
        return bitmap;
    }

    void addStreamToDiskCache(String url, InputStream is){
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        MxLogUtils.d("addStreamToDiskCache url = " + url);
        synchronized (mDiskCacheLock){
            // Blocks until initDiskCache finishes; an interrupt is logged and the wait continues.
            while(!mDiskCacheReady){
                try{
                    mDiskCacheLock.wait();
                }catch (InterruptedException e){
                    MxLogUtils.e(e);
                }
            }

            if(mDiskLruCache != null){
                String key = hashKeyForDisk(url);
                DiskLruCache.Editor edit = null;
                try{
                    // DiskLruCache returns null while another edit of the same key is open; in
                    // that case nothing is written.
                    edit = mDiskLruCache.edit(key);
                    if(edit != null){
                        bis = new BufferedInputStream(is);
                        bos  = new BufferedOutputStream(edit.newOutputStream(0));
                        int read;
                        while((read = bis.read()) != -1){
                            bos.write(read);
                        }
                        edit.commit();
                    }
                }catch (Exception e){
                    MxLogUtils.e(e);
                    // Aborting discards the partial write, so no incomplete entry is published.
                    if(edit != null){
                        try{
                            edit.abort();
                        }catch (Exception ex){
                            MxLogUtils.e(ex);
                        }
                    }
                }finally {
                    try{
                        // Closing the buffered wrapper also closes the caller's stream.
                        if(bis != null)
                            bis.close();
                        if(bos != null)
                            bos.close();
                    }catch (IOException e){
                        MxLogUtils.e(e);
                    }
                }
            }
        }
    }

    Bitmap getBitmapFromDiskCache(String url, int width, int height){
        Bitmap bitmap = null;
        MxLogUtils.d("getBitmapFromDiskCache url = " + url + " width = " + width + " height = " + height);
        String key = hashKeyForDisk(url);
        synchronized (mDiskCacheLock) {
            while (!mDiskCacheReady) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                    MxLogUtils.e(e);
                }
            }

            if(mDiskLruCache != null){
                InputStream is = null;
                try{
                    DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                    is = null;
                    if(snapshot != null){
                        is = snapshot.getInputStream(0);
                    }
                    if(is != null){
                        // Casts the snapshot stream to FileInputStream to decode from its file
                        // descriptor, scaled for the requested width and height.
                        FileDescriptor fc = ((FileInputStream) is).getFD();
                        bitmap = ImageDecoder.decodeBitmapFromDescriptor(fc, width, height);
                    }
                }catch (IOException e){
                    MxLogUtils.e(e);
                }finally {
                    if(is != null){
                        try{
                            is.close();
                        }catch (IOException e){
                            MxLogUtils.e(e);
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    Bitmap getBitmapFromZipDiskCache(String url, int width, int height){
        Bitmap bitmap = null;
        MxLogUtils.d("getBitmapFromZipDiskCache url = " + url + " width = " + width + " height = " + height);
        String key = hashKeyForDisk(url);
        synchronized (mDiskCacheLock) {
            while (!mDiskCacheReady) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                    MxLogUtils.e(e);
                }
            }

            if(mDiskLruCache != null){
                InputStream is = null;
                try{
                    DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                    is = null;
                    if(snapshot != null){
                        is = snapshot.getInputStream(0);
                    }
                    if(is != null){
                        // Treats the cached entry as a zip and decodes its "preview.png" entry.
                        bitmap = ImageDecoder.getBitmapFromZip((FileInputStream) is, "preview.png");
                    }
                }catch (IOException e){
                    MxLogUtils.e(e);
                }finally {
                    if(is != null){
                        try{
                            is.close();
                        }catch (IOException e){
                            MxLogUtils.e(e);
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns the open stream of a cached entry, which the caller must close. It returns null when
     * the disk cache is absent, the key is missing, or reading fails.
     */
    FileInputStream getZipInputStream(String url){
        MxLogUtils.d("getZipInputStream url = " + url);
        String key = hashKeyForDisk(url);
        synchronized (mDiskCacheLock) {
            while (!mDiskCacheReady) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                    MxLogUtils.e(e);
                }
            }

            if(mDiskLruCache != null){
                InputStream is = null;
                try{
                    DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                    if(snapshot != null){
                         is = snapshot.getInputStream(0);
                    }
                    if(is != null){
                        return  (FileInputStream) is;
                    }
                }catch (IOException e){
                    MxLogUtils.e(e);
                }
            }
            return null;
        }
    }

    /**
     * 比较磁盘可用空间大小返回确定磁盘缓存大小
     * 可用空间不足10MB时不使用磁盘缓存，否则从400MB起减半直到不超过可用空间
     * @return -1代表没有足够的空间可以使用
     */
    private long cmpDiskCacheSize(File file){
        // With 150MB usable, the size halves 400 to 200 to 100MB. With 12MB usable, it halves down
        // to 6.25MB, below the 10MB minimum. Under 10MB it returns -1, and no disk cache is
        // opened.
        long size = PhoneUtils.getUsableSpace(file);
        if(size < CacheConfig.DISK_CACHE_SIZE_MIN){
            return -1;
        }
        long ret = CacheConfig.DISK_CACHE_SIZE_MAX;
        while(ret > size){
            ret = ret / 2;
        }
        return ret;
    }

    private String getMemKey(String key, int width, int height){
        return key+"#W"+width+"#H"+height;
    }

    /**
     * Produces the MD5 of the key's bytes in the default charset as 32 lowercase hex characters,
     * usable as a file name; if MD5 is unavailable, the decimal hashCode is used instead.
     */
    public static String hashKeyForDisk(String key){
        String cacheKey;
        try{
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        }catch(NoSuchAlgorithmException e){
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes){
        StringBuilder sb = new StringBuilder();
        for(byte b:bytes){
            // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"); single digits
            // get a leading zero, so 0x0A becomes "0a".
            String hex = Integer.toHexString(b & 0xFF);
            if(hex.length() == 1)
                sb.append('0');
            sb.append(hex);
        }
        return sb.toString();
    }


    /**
     * Get the size in bytes of a bitmap.
     *
     * @return size in bytes
     */
    @SuppressLint("NewApi")
    private static int getBitmapSize(Bitmap value) {
        // KitKat and later, and anything before HC-MR1, use row bytes times height; the versions
        // in between use getByteCount.
        if (PhoneUtils.hasKitKat()) {
            return value.getRowBytes() * value.getHeight();
        } else if (PhoneUtils.hasHoneycombMR1()) {
            return value.getByteCount();
        }
        // Pre HC-MR1
        return value.getRowBytes() * value.getHeight();
    }

    /**
     * Empties only the memory cache; disk entries stay.
     */
    public void clearMemCache(){
        if(mLruCache != null){
            mLruCache.evictAll();
        }
    }

}
