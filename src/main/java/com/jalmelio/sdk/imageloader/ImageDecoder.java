/*
 * Image helpers for Android bitmaps. They crop bitmaps to a circle or to rounded corners. They
 * decode images from zip streams, files, descriptors, whole streams and resources, with
 * downsampling. They also load drawables from uninstalled archives and installed packages. The
 * downsampling decoders share one pattern: a bounds-only pass fills outWidth and outHeight,
 * calculateInSampleSize turns those into a sample factor, and a second pass decodes the pixels.
 * The archive path builds a Resources object for the archive, resolves a drawable by name and
 * decodes it scaled to a screen size stored in preferences. loadDrawable reads a header from
 * resources whose file name ends in .ic with readByte and readDWord, reorders the tail bytes with
 * encodeByte and decodes them with Bytes2Drawable.
 */
package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.jalmelio.sdk.imageloader.utils.MxLogUtils;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Holds only static methods and no state shared between calls.
 */
public class ImageDecoder { 
	/**
	 * 圆形图标
	 * @param bitmap
	 * @return
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) { 
		// A null bitmap throws here, outside the try; failures after this point are logged and
		// give null.
		int iWidth = bitmap.getWidth(); 
		int iHeight = bitmap.getHeight(); 
		int iR = 0; 
		float fSrcLeft = 0, fSrcTop = 0, fSrcRight = 0, fSrcBottom = 0;
		int iDstRight =0, iDstBottom = 0;
		// The output is a square whose side is the shorter edge, and the longer edge is cropped
		// equally on both sides. Example: 200x300 gives iR=100, a source rect of (0,50,200,250)
		// and a 200x200 output.
		if (iWidth <= iHeight) { 
			iR = iWidth / 2; 
			fSrcLeft = 0;
			fSrcTop = (iHeight - iWidth) / 2; 
			fSrcRight = iWidth; 
			fSrcBottom = iHeight - fSrcTop;
			iDstRight = iWidth;
			iDstBottom = iWidth;
		} else { 
			iR = iHeight / 2; 
			fSrcLeft = (iWidth - iHeight ) / 2; 
			fSrcTop = 0;
			fSrcRight = iWidth - fSrcLeft; 
			fSrcBottom = iHeight; 
			iDstRight = iHeight;
			iDstBottom = iHeight;
		} 
		Bitmap rtnBitmap = null;
		try {
			// ARGB_8888 keeps an alpha channel, so pixels outside the circle can stay transparent.
			rtnBitmap = Bitmap.createBitmap(iDstRight, iDstBottom, Bitmap.Config.ARGB_8888); 
			Canvas canvas = new Canvas(rtnBitmap); 
			Paint paint = new Paint(); 
			
			Rect srcRect = new Rect((int)fSrcLeft, (int)fSrcTop, (int)fSrcRight, (int)fSrcBottom);
			Rect dstRect = new Rect(0, 0, iDstRight, iDstBottom);
			//Bitmap上进行圆形裁剪
			RectF rectf = new RectF(dstRect);
			paint.setAntiAlias(true); 
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(Color.BLUE);
			// A rounded rect whose corner radius is half the side is a circle. The blue colour
			// only marks coverage, since the next draw keeps the bitmap's own colours.
			canvas.drawRoundRect(rectf, iR, iR, paint);
			 
			// SRC_IN keeps source pixels only where the mask was drawn, so the copied bitmap shows
			// inside the circle and is transparent elsewhere.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint); 
		} catch (Throwable e) {
			MxLogUtils.e(e);
		}
		return rtnBitmap; 
	}
	/**
	 * 圆角图标
	 * @param bitmap
	 * @param radius
	 * @return
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radius) { 
		Bitmap rtnBitmap = null;
		try {
			// Same mask-then-SRC_IN scheme as toRoundBitmap, but at full size with radius as the
			// corner radius in pixels; a null bitmap fails inside the try here, so it is logged
			// and gives null.
			rtnBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888); 
			Canvas canvas = new Canvas(rtnBitmap); 
			Paint paint = new Paint(); 
			
			Rect rcSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF rectf = new RectF(rcSrc);
			paint.setAntiAlias(true); 
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectf, radius, radius, paint);
			 
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
			canvas.drawBitmap(bitmap, rcSrc, rcSrc, paint); 
		} catch (Throwable e) {
			MxLogUtils.e(e);
		}
		return rtnBitmap; 
	}
	/**
	 * Get the bitmap obj from zip
	 * @param inputStream
	 * @param picname
	 * @return
	 */
	public static Bitmap getBitmapFromZip(InputStream inputStream, String picname) {
		Bitmap bm = null;
		// Any error, including an unreadable archive, is dropped silently and yields null.
		try {
			ZipInputStream zipInputStream = new ZipInputStream(inputStream);
			ZipEntry zipEntry = null;
			// Entries are walked in order, stopping at the first non-directory whose name equals
			// picname exactly; a null picname never matches, so the result is null.
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				String name = zipEntry.getName();
				if (picname != null && picname.equals(name)) {
					if (!zipEntry.isDirectory()) {
						// getNextEntry leaves the stream positioned at this entry's data, so
						// decoding reads just that entry.
						bm = BitmapFactory.decodeStream(zipInputStream);
						break;
					}
				}
			}
			// Closing the zip stream also closes the caller's inputStream.
			zipInputStream.close();
		} catch (Throwable e) {
			
		}
		return bm;
	}
	
	/**
	 * 根据Descriptor and 目标大小decode出图形
	 * @param fd
	 * @param dstWidth
	 * @param dstHeight
	 * @return
	 */
	public static Bitmap decodeBitmapFromDescriptor(FileDescriptor fd,
													 int dstWidth, int dstHeight) {
		Bitmap bm = null;
		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only pass: no pixels are allocated; only options.outWidth and outHeight are
			// filled in for calculateInSampleSize.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, dstWidth,
					dstHeight);

			// Decode bitmap with inSampleSize set
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// The RGB_565 config set above uses two bytes per pixel and has no alpha; clearing
			// inJustDecodeBounds makes the next call return pixels.
			options.inJustDecodeBounds = false;
			// The same descriptor is read a second time for the full decode.
			bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
		} catch (Throwable e) {
			MxLogUtils.e(e);
		}
		return bm;
	}
	
	/**
	 * 从网络获取到的流中读取图片,这些图片中某些是WebP格式的图片
	 * @param inputStream
	 * @return
	 */
	public static Bitmap decodeWebPFromNetStream(InputStream inputStream) {
		Bitmap bm = null;
		try {
			// Reads the whole stream into one array, growing it by copying after each read.
			// Example: reads of 4096 and 1000 bytes give arrays of 4096 and then 5096 bytes.
			byte[] buffer = new byte[4096];
			byte[] datas = null;
			for (;;) {
				int len = inputStream.read(buffer);
				if (len == -1) {
					// Decoding happens only once read returns -1; an exception from read is logged
					// and gives null.
					bm = BitmapFactory.decodeByteArray(datas, 0, datas.length);
					break;
				}
				
				byte[] temp = new byte[(datas == null ? 0 : datas.length) + len];
				if (datas != null) {
					System.arraycopy(datas, 0, temp, 0, datas.length);
					System.arraycopy(buffer, 0, temp, datas.length, len);
				} else {
					System.arraycopy(buffer, 0, temp, 0, len);
				}
				
				datas = temp;
			}
		} catch (Throwable e) {
			MxLogUtils.e(e);
		}
		
		return bm;
	}
	
	
	/**
	 * calculate the inSampleSize
	 * @param options
	 * @param dstWidth
	 * @param dstHeigth
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
											 int dstWidth, int dstHeigth) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// A target width or height below 1 turns off downsampling and returns 1.
		if (dstWidth < 1 || dstHeigth < 1) {
			MxLogUtils.d("calculateInSampleSize pic = " + width + " " + height + 
					" req = " + dstWidth + " " + dstHeigth + " inSampleSize = " + inSampleSize);
			return inSampleSize;
		}
		
		// Downsampling happens only when the image exceeds the target in at least one dimension;
		// otherwise the factor stays 1.
		if (height > dstHeigth || width > dstWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) dstHeigth);
			final int widthRatio = Math.round((float) width / (float) dstWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		MxLogUtils.d("calculateInSampleSize pic = " + width + " " + height + 
				" req = " + dstWidth + " " + dstHeigth + " inSampleSize = " + inSampleSize);
		return inSampleSize;
	}
	
	/**
	 * 图片文件进行Decode
	 * @param pathName
	 * @param dstWidth
	 * @param dstHeight
	 * @return
	 */
	public static Bitmap decodeBitmapFromFile(String pathName, int dstWidth, int dstHeight) {
	    Bitmap bm = null;
	    try {
	    	// First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Same two-pass scheme as decodeBitmapFromDescriptor, with the file read twice by
            // path.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight);

            // Decode bitmap with inSampleSize set
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(pathName, options);
        } catch (Throwable e) {
        	MxLogUtils.e(e);
        }
        return bm;
	}
	
	/**
	 * 根据resoure id decode一个bitmap出来
	 * @param context
	 * @param resourceId
	 * @param dstWidth
	 * @param dstHeight
	 * @return
	 */
	public static Bitmap decodeResources(Context context, int resourceId, int dstWidth, int dstHeight) {
        Bitmap bm = null;
        try {
            final Resources resources = context.getResources();

            // First decode with inJustDecodeBounds=true, and set inSampleSize.

            // Second decode with inJustDecodeBounds=false to acturally load the bitmap
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resourceId, options);
            options.inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight);
            // Unlike the file and descriptor variants, this keeps the default pixel config rather
            // than RGB_565.
            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeResource(resources, resourceId, options);
        } catch (Throwable e) {
            MxLogUtils.e(e);
        }
        
        return bm;
    }
	
	/**
	 * Resolves picName as a drawable in an APK file that need not be installed and decodes it
	 * through getThemeAPKImageBitmap. If the archive info cannot be read, pkgName stays null for
	 * the lookup. The result is null when Resources cannot be built, the name resolves to id 0, or
	 * decoding runs out of memory.
	 */
	public static Bitmap getUnsDrawableGrid(Context context, String apkPath, String picName, int dstWidth, int dstHeight) {
		Bitmap ret = null;
		Resources res = getUninstallAPKResources(context, apkPath);
		ApplicationInfo appInfo = ImageDecoder.getPackageNameWithPath(context, apkPath);
		String pkgName = null;
		if (appInfo != null) {
			pkgName = appInfo.packageName;
		}
		if (res != null) {
			// 根据图片名称获取图片
			int iconId = res.getIdentifier(picName, "drawable", pkgName);
			if (iconId != 0) {
				try{
					ret = getThemeAPKImageBitmap(context, res, iconId, pkgName);
				}catch(OutOfMemoryError e){
				    e.printStackTrace();
				}
				
			} 
		} 
		
		return ret;
	}
	/**
	 * 获取未安装apk图标
	 * @param context
	 * @param apkPath
	 * @return
     */
	public static Resources getUninstallAPKResources(Context context,
			String apkPath) {

		Resources res = null;
		try {
			
			context.getPackageManager()
					.getPackageArchiveInfo(apkPath,
							PackageManager.GET_ACTIVITIES);

			Resources mResources = context.getResources();
			// addAssetPath is not public SDK API, so it is reached by reflection; it adds the
			// archive as a source of assets and resources.
			AssetManager assetMag = AssetManager.class.newInstance();
			Method assetMag_addAssetPathMtd = assetMag.getClass().getMethod("addAssetPath", String.class);
			assetMag_addAssetPathMtd.invoke(assetMag, apkPath);
			// The new Resources takes the host app's display metrics and configuration, so density
			// and locale qualifiers resolve as they do for the host.
			res = new Resources(assetMag, mResources.getDisplayMetrics(), mResources.getConfiguration());

		} catch (Exception e) {
			// Fallback when the first path throws an Exception: parse the archive with
			// PackageParser, then build the AssetManager and Resources through reflected
			// constructors. If this also fails, the trace is printed and null is returned.
			try {
				Class pkgParserCls = Class.forName("android.content.pm.PackageParser");
				Class[] typeArgs = new Class[1];
				typeArgs[0] = String.class;
				Constructor pkgParserCt = pkgParserCls.getConstructor(typeArgs);
				Object[] valueArgs = new Object[1];
				valueArgs[0] = apkPath;
				Object pkgParser = pkgParserCt.newInstance(valueArgs);
				DisplayMetrics metrics = new DisplayMetrics();
				metrics.setToDefaults();
				typeArgs = new Class[4];
				typeArgs[0] = File.class;
				typeArgs[1] = String.class;
				typeArgs[2] = DisplayMetrics.class;
				typeArgs[3] = Integer.TYPE;
				// parsePackage is looked up by the exact signature (File, String, DisplayMetrics,
				// int); if no such method exists, NoSuchMethodException ends the fallback with
				// null.
				Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage",typeArgs);
				valueArgs = new Object[4];
				valueArgs[0] = new File(apkPath);
				valueArgs[1] = apkPath;
				valueArgs[2] = metrics;
				valueArgs[3] = 0;
				Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser,valueArgs);
				Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
				ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
				Class assetMagCls = Class.forName("android.content.res.AssetManager");
				Constructor assetMagCt = assetMagCls.getConstructor((Class[])null);
				Object assetMag = assetMagCt.newInstance((Object[])null);
				typeArgs = new Class[1];
				typeArgs[0] = String.class;
				Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", typeArgs);
				valueArgs = new Object[1];
				valueArgs[0] = apkPath;
				assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
				Resources res2 = context.getResources();
				typeArgs = new Class[3];
				// Parameter types come from the runtime classes of the arguments, so the lookup
				// succeeds only if those classes match the declared constructor types exactly.
				typeArgs[0] = assetMag.getClass();
				typeArgs[1] = res2.getDisplayMetrics().getClass();
				typeArgs[2] = res2.getConfiguration().getClass();
				Constructor resCt = Resources.class.getConstructor(typeArgs);
				valueArgs = new Object[3];
				valueArgs[0] = assetMag;
				valueArgs[1] = res2.getDisplayMetrics();
				valueArgs[2] = res2.getConfiguration();
				res = (Resources) resCt.newInstance(valueArgs);
				return res;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return res;
	}
	/**
	 * 获取未安装apk信息
	 * @param context
	 * @param archiveFilePath
	 * @return
     */
	public static ApplicationInfo getPackageNameWithPath(Context context, String archiveFilePath){
	       
		ApplicationInfo appInfo = null;
	        try{
	            final PackageManager pm = context.getPackageManager();  
	            // Gives null when getPackageArchiveInfo returns null; callers read packageName
	            // from the result.
	            PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
	            if(packageInfo!=null){
	                appInfo = packageInfo.applicationInfo;
	                
	            }
	            
	        }catch (Exception e) {
	             // Reached only if the package manager throws; it repeats the PackageParser parse
	             // from getUninstallAPKResources and reads its applicationInfo field.
	             try{
	                 String PATH_PackageParser = "android.content.pm.PackageParser";
	                 //反射得到pkgParserCls对象并实例化,有参
	                 Class pkgParserCls = Class.forName(PATH_PackageParser);  
	                 Class[] typeArgs = new Class[1];  
	                 typeArgs[0] = String.class;  
	                 Constructor pkgParserCt =pkgParserCls.getConstructor(typeArgs);  
	                 Object[] valueArgs = new Object[1];  
	                 valueArgs[0] = archiveFilePath;  
	                 Object pkgParser = pkgParserCt.newInstance(valueArgs); 
	                 //从pkgParser中得到parsePackage方法,有参数
	                 DisplayMetrics metrics = new DisplayMetrics(); 
	                 metrics.setToDefaults();
	                 typeArgs = new Class[4];
	                 typeArgs[0] = File.class;
	                 typeArgs[1] = String.class;
	                 typeArgs[2] = DisplayMetrics.class;
	                 typeArgs[3] = Integer.TYPE;
	                 Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
	                 valueArgs = new Object[4];  
	                 valueArgs[0] = new File(archiveFilePath);  
	                 valueArgs[1] = archiveFilePath;  
	                 valueArgs[2] = metrics;  
	                 valueArgs[3] = 0;
	                 Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);
	                 //从返回的对象得到名为"applicationInfo"的字段对象
	                 Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
	                 appInfo = (ApplicationInfo)appInfoFld.get(pkgParserPkg);
	             }catch (Exception e1) {
	                 e1.printStackTrace();
	             }
	        }
	        return appInfo;
	}	
	/**
	 * Decodes iconId, or the package's jalmelio_preview drawable when iconId cannot be opened, and
	 * returns null if neither resource exists.
	 */
	private static Bitmap getThemeAPKImageBitmap(Context context, Resources res, int iconId, String pkgName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
         InputStream	is = null ;
         try{
             is = res.openRawResource(iconId);
         }catch(Resources.NotFoundException e){
             try{
             int previewId = res.getIdentifier("jalmelio_preview", "drawable", pkgName);
             is = res.openRawResource(previewId);
             }catch(Resources.NotFoundException ee){
                    return null;     
             }
         }catch(Exception e){}
         if (is != null) {
             try{
                 // Marking with the largest read limit lets reset rewind after the bounds pass, so
                 // the same stream feeds the full decode; a failed reset is dropped, and the
                 // fallback below can still run.
                 is.mark(Integer.MAX_VALUE);
                 BitmapFactory.decodeStream(is, null, options);
                 is.reset();
             }catch(Throwable e){}
         }
         int bmpWidth = options.outWidth;
         int bmpHeight = options.outHeight;
 
         SharedPreferences sharePref = context.getSharedPreferences("jalmelio_theme_config", Context.MODE_PRIVATE);
 
         // The defaults 320x480 apply when the jalmelio_theme_config preferences hold no stored
         // size.
         int dstWidth = sharePref.getInt("moble_screen_width", 320);
         int dstHeight = sharePref.getInt("moble_screen_heigth", 480);
 
         options.inSampleSize = 1;  
         // Only the longer edge is compared with its limit, using integer division. A 1080x720
         // image with limit 320 gives 1080/320=3, while a 600-wide one gives 1, so images under
         // twice the limit keep full size.
         if (bmpWidth > bmpHeight) {  
              if (bmpWidth > dstWidth) options.inSampleSize = bmpWidth / dstWidth;  
         } else if (bmpHeight > dstHeight) {  
              options.inSampleSize = bmpHeight / dstHeight;  
         }
         options.inJustDecodeBounds = false;
         Bitmap bm = null;
         try{
        	 bm=BitmapFactory.decodeStream(is, null, options);
         }catch(Throwable e){}
         // If the stream decode gives null or throws, iconId is decoded through Resources with the
         // same options.
         if (null == bm){
        	 try{
	        	 bm = BitmapFactory.decodeResource(res, iconId, options); 
        	 }catch(Throwable e){}
         }
         return bm;
	}

    public static Bitmap getInsDrawab(Context context, String aPkgName, String aDrawableId, int px, int py){
 
        // Returns null when the package is not installed or has no jalmelio_preview drawable.
        Resources aRes = ImageDecoder.getInstallAPKResources(context, aPkgName);
        if(null == aRes) return null;
        
        BitmapFactory.Options options = new BitmapFactory.Options(); 
        options.inSampleSize = 1;  
 
        // Only the resource named jalmelio_preview is loaded. A missing resource or package yields
        // null.
        int reSample = aRes.getIdentifier("jalmelio_preview", "drawable", aPkgName);
        if(0 == reSample) return null;
         
        return ImageDecoder.loadDrawable(aRes, reSample);
    }

    public static Resources getInstallAPKResources(Context aContext, String aPkgName){
        Resources aRet = null;
        try {
			// getResourcesForApplication throws for packages that are not installed; any exception
			// gives null.
			aRet = aContext.getPackageManager().getResourcesForApplication(aPkgName);
		}catch(Exception e) {
		}
        return aRet;
    }
    public static Bitmap loadDrawable(Resources aRes, int aResId){
             
        BitmapFactory.Options BMFOpt;
        Bitmap src = null;
        int key = 0;
        
        TypedValue value = new TypedValue() ;   
        // With resolveRefs true, value.string holds the resource's file path, and its suffix
        // decides how the resource is read.
        aRes.getValue(aResId, value, true) ;   
        String flPrex = value.string.toString() ;
        
        InputStream in  = aRes.openRawResource(aResId);
        // ".ic" resources carry a scrambled payload at the end of the stream
        if(flPrex.endsWith(".ic")){
            try{
                // Header layout: one byte that is read and not kept, one key byte, then a
                // big-endian four-byte length of the payload stored at the end of the stream.
                int i = readByte(in) ;
                int i2 = readByte(in); 
                key = i2;
                i = readDWord(in, 0);
                // Skips all but the last i bytes, relying on available() reporting the remaining
                // length of the raw resource stream. Example: with 5000 bytes left and i=3000,
                // 2000 bytes are skipped.
                in.skip(in.available() - i);
                byte[] buffer =new byte[ in.available()]; 
                if(in.read(buffer) == -1) 
                   System.out.println("yes========");
                // encodeByte reorders the buffer in place before decoding; only IOException is
                // caught here, so other exceptions reach the caller.
                src = Bytes2Drawable(encodeByte(buffer, buffer.length, key),aRes,value);
                in.close();
            }
            catch(IOException  ei){
            	 MxLogUtils.e(ei);
            }
        }else{
            try{
                BMFOpt = new BitmapFactory.Options();
                BMFOpt.inPreferredConfig = Bitmap.Config.RGB_565;

                BMFOpt.inPurgeable = true;
                BMFOpt.inInputShareable = true;
                
                // Other resources are decoded directly as RGB_565, and any error here is dropped,
                // giving null.
                src = BitmapFactory.decodeStream(in, null , BMFOpt);
            }
            catch(OutOfMemoryError oom){
            	
            }catch(Exception e){
            	
        	}
        }
        return src;
    }

    /**
     * Returns an unsigned byte from 0 to 255, and throws EOFException instead of returning -1.
     */
    public static int readByte(InputStream is) throws IOException {   
        int buf = is.read() ;   
        if(buf < 0) {   
            throw new EOFException() ;   
        }   
        return buf ;   
    }   
    public static int readDWord(InputStream is, int aFormat) throws IOException {   
        int b0, b1, b2, b3;   
        b0 = is.read();   
        b1 = is.read();   
        b2 = is.read();   
        b3 = is.read();
        
        // Any read that returns -1 makes the OR negative, so a stream shorter than four bytes
        // throws EOFException.
        if( (b0 | b1 | b2 | b3) < 0 )
        	throw new EOFException(); 
        // aFormat 0 reads big-endian and any other value reads little-endian: bytes 00 00 01 00
        // give 256 or 65536.
        if(aFormat == 0){
        	 return (b0 & 0xff) << 24 | (b1 & 0xff) << 16 |
        			 (b2 & 0xff) << 8 | (b3 & 0xff) << 0;   
        }
        else {
        	return (b0 & 0xff) << 0 | (b1 & 0xff) << 8 |
              (b2 & 0xff) << 16 | (b3 & 0xff) << 24;         
        }
    
    }   
    public static byte[] encodeByte(byte[] datas, int len, int key) {   
        // Works in place: the returned array is the input array itself.
        byte[] bts = datas;
        if(null != bts ) {
        	key *= 2;
        	int aLex = 0, Offset = 0;
        	
        	// Arrays of 40 bytes or fewer are returned unchanged. Otherwise 20 swaps pair index k
        	// with Offset-2k. Example: len 1000 and key 5 give key 10 and Offset 510, swapping 510
        	// with 0, 508 with 1, down to 472 with 19.
        	if(len > 40){
        		Offset = len / 2 + key;
        		// An offset outside the range 41 to len-1 leaves the array unchanged; the lower
        		// bound keeps the last swapped index, Offset-38, above 2.
        		if(Offset <= 40 || Offset >= len) return bts;
        		do{
        			byte aTmp = bts[Offset];
	        		bts[Offset] = bts[aLex];
	        		bts[aLex] =  aTmp;
	        		++aLex;
	        		Offset -= 2;
        		}while(aLex < 20);
        	}
        	
        }
        return bts;

    }
    public static Bitmap Bytes2Drawable(byte[] datas,Resources res, TypedValue value){
        Bitmap bm = null;
        // An empty payload gives null before any decode is tried.
        if(datas.length ==0)
        	return null;
        try{
			// decodeResourceStream takes the density from value and scales the bitmap for the
			// display; decodeByteArray is the unscaled fallback when that returns null.
			bm = BitmapFactory.decodeResourceStream(res,value, 
					new ByteArrayInputStream(datas), null, null); 
			if(null == bm) bm = BitmapFactory.decodeByteArray(datas, 0, datas.length);
		}catch(java.lang.OutOfMemoryError e){
			// On out-of-memory the decode is retried with inSampleSize 3 to reduce memory; a
			// second out-of-memory error propagates to the caller.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 3;
			bm = BitmapFactory.decodeResourceStream(res, value, 
					new ByteArrayInputStream(datas), null, opts);
			if(null == bm) bm = BitmapFactory.decodeByteArray(datas, 0, datas.length);
		}
        return bm;

    }
}
