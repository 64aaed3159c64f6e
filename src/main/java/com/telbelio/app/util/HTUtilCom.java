/*
 * Static Android helpers for four jobs: sizing a ListView to the full height of its rows, leaving
 * the app, turning a Drawable into a Bitmap, and making a scaled, alpha-adjusted copy of a
 * Drawable. ExitApp opens the home screen and then ends the process. ResetDrawable builds on
 * DrawableToBitmap.
 */
package com.telbelio.app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class HTUtilCom {
	public static void SetListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int iTotalHeight = 0;
		
		// getView is called with a null convertView, so each row is built anew just for measuring.
		// measure(0, 0) passes unspecified specs, so each row reports its natural height.
		for (int iIndex = 0, iLen = listAdapter.getCount(); iIndex < iLen; iIndex++) {
			View listItem = listAdapter.getView(iIndex, null, listView);
			listItem.measure(0, 0);
			iTotalHeight += listItem.getMeasuredHeight();
		}

		// Requires the list to already have layout params, or the height assignment below throws.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Rows plus dividers between them plus padding. For example, 3 rows of 40px, a 1px divider
		// and no padding give 122; no rows give 0.
		params.height = iTotalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0)) + listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}
	
	public static void ExitApp(Context context){
		// 退出程序
		Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	    // The home activity is started before exiting, because System.exit ends the process and
	    // nothing after it runs.
	    context.startActivity(intent);
	    System.exit(0);
	}
	
	public static Bitmap DrawableToBitmap(Drawable drawable){
		// The intrinsic size must be positive: drawables without one report -1, and createBitmap
		// rejects that.
		int iWidth = drawable.getIntrinsicWidth();
		int iHeight = drawable.getIntrinsicHeight();
		// Any opacity other than OPAQUE keeps an alpha channel.
		Bitmap.Config bitConfig = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;		
		Bitmap bitMap = Bitmap.createBitmap(iWidth, iHeight, bitConfig); 
		
		Canvas canvas = new Canvas(bitMap); 
		// Changes the bounds of the passed drawable itself, not of a copy.
		drawable.setBounds(0, 0, iWidth, iHeight); 
		drawable.draw(canvas); 
		
		return bitMap;
	}
	
	/**
	 * For example, a 100x60 drawable with resetSize 0.5 yields a 50x30 bitmap. resetAlpha runs
	 * from 0 (invisible) to 255 (opaque).
	 */
	public static Drawable ResetDrawable(Drawable orgDrawable, float resetSize, int resetAlpha){
		// 获取Drawble图像的宽度和高度
		int iWidth = orgDrawable.getIntrinsicWidth();
		int iHeight = orgDrawable.getIntrinsicHeight();
		
		// 取得图片，转换成Bitmap图片
		Bitmap orgBitmap = DrawableToBitmap(orgDrawable);
		
		// 创建操作图形用的Matrix对象
		Matrix matrix = new Matrix();
		
		// 缩放图片的matrix
		matrix.postScale(resetSize, resetSize);
		
		// 产生缩放后的Bitmap
		Bitmap resultBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, iWidth, iHeight, matrix, true);
				
		// Bitmap转换成Drawable
		BitmapDrawable resultDrawable = new BitmapDrawable(resultBitmap);
		resultDrawable.setAlpha(resetAlpha);
		
		return resultDrawable;
	}
}
