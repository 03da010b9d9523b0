/*
 * Draws up to five medal bitmaps on an arc centred at the horizontal middle of the screen, 150dp
 * from the top of the view. setCompleteProgress chooses which medals appear, and onDraw decodes
 * and places each chosen one. The constructor measures the first medal image once, and every medal
 * is offset by half that size, so centring on the arc holds only when all medal images share that
 * size. The context is cast to Activity, so this view must be built with an Activity.
 */
package com.ixtenia.android.school;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.widget.ImageView;

import com.ixtenia.android.R;
import com.ixtenia.android.utils.Utils;

public class MedalView extends ImageView {
	private Context context;
	 private float mWidth;
	 /**
	  * Height in pixels of the first medal bitmap; 0 if it failed to decode.
	  */
	 private float mWeight;
	 private float radius;
	 /**
	  * Half the screen width in pixels, used as the x of the arc centre.
	  */
	 private float haflLength;
	 private float height;
	 
	 boolean firstCourse;
	 boolean secondCourse;
	 boolean thirdCourse;
	 boolean fourthCourse;
	 boolean fifCourse;
	 
	 public MedalView(Context context)
	 {
		 super(context);
		 this.context=context;
		 Bitmap bm=BitmapFactory.decodeResource(context.getResources(), R.drawable.classroom_medal_one);
		 if(bm!=null)
		 {
			 mWidth=bm.getWidth();
			 mWeight=bm.getHeight();
			 bm.recycle();
		 }

		 int px=Utils.getScreenMetrics((Activity)context).densityDpi;
		 // Screens at 240 dpi or lower get a fixed 96 px radius; denser screens get 72dp converted
		 // to pixels.
		 if(px<=240)
		 {
			 radius=96; 
		 }

		 else
		 {
			 radius=Utils.dip2px(context, 72);
		 }
		 haflLength=(Utils.getScreenMetrics((Activity)context).widthPixels)/2;
		 height=Utils.dip2px(context,150);
		 
		 Log.i("px", px+":");
	 }
	 
	 
	 /**
	  * Only stores the flags and does not invalidate, so new values show at the next redraw.
	  */
	 public void setCompleteProgress(boolean course1,boolean course2,boolean course3,boolean course4,boolean course5)
	 {
		 this.firstCourse=course1;
		 this.secondCourse=course2;
		 this.thirdCourse=course3;
		 this.fourthCourse=course4;
		 this.fifCourse=course5;
	 }
	 

	 @Override
	 protected void onDraw(Canvas canvas) {
	     Paint paint = new Paint();
	     paint.setStyle(Paint.Style.FILL);
	     paint.setAntiAlias(true);
	     // One matrix serves every medal, because setTranslate replaces the previous translation
	     // rather than adding to it.
	     Matrix matrix = new Matrix();
	     
	     if(firstCourse)
	     {
	    	 // The first medal sits at 18° (π/10) left of centre; with radius 96, cos 18° ≈ 0.951
	    	 // puts it about 91 px left and sin 18° ≈ 0.309 about 30 px above the centre line,
	    	 // because screen y grows downward.
	    	 float x=(float) (haflLength -radius * Math.cos( Math.PI /10)-mWidth/2);
	    	 float y=(float) (height-radius * Math.sin( Math.PI /10)-mWeight/2);
	    	 matrix.setTranslate(x,y);
	    	 Bitmap bm=BitmapFactory.decodeResource(context.getResources(), R.drawable.classroom_medal_one);
	    	 canvas.drawBitmap(bm, matrix, paint);
	     }
	     
	     if(secondCourse)
	     {
	    	 // At 54° (3π/10) and radius 96, this gives about 56 px left and 78 px up.
	    	 float x=(float) (haflLength -radius * Math.cos(3 * Math.PI  /10)-mWidth/2);
	    	 float y=(float) (height-radius * Math.sin( 3 * Math.PI /10)-mWeight/2);
	    	 matrix.setTranslate(x,y);
	    	 Bitmap bm=BitmapFactory.decodeResource(context.getResources(), R.drawable.classroom_medal_two);
	    	 canvas.drawBitmap(bm, matrix, paint);
	     }
	     
	     if(thirdCourse)
	     {
	    	 // The third medal is at 90°, directly above the centre by the full radius.
	    	 float x=(float) (haflLength -mWidth/2);
	    	 float y=(float) (height-radius-mWeight/2);
	    	 matrix.setTranslate(x,y);
	    	 Bitmap bm=BitmapFactory.decodeResource(context.getResources(), R.drawable.classroom_medal_three);
	    	 canvas.drawBitmap(bm, matrix, paint);
	     }
	     
	     if(fourthCourse)
	     {
	    	 // Mirror of the second medal on the right side of the centre.
	    	 float x=(float) (haflLength +radius * Math.cos(3 * Math.PI  /10)-mWidth/2);
	    	 float y=(float) (height-radius * Math.sin( 3 * Math.PI /10)-mWeight/2);
	    	 matrix.setTranslate(x,y);
	    	 Bitmap bm=BitmapFactory.decodeResource(context.getResources(), R.drawable.classroom_medal_four);
	    	 canvas.drawBitmap(bm, matrix, paint);
	     }
	     
	     
	     if(fifCourse)
	     {
	    	 // Mirror of the first medal on the right side.
	    	 float x=(float) (haflLength +radius * Math.cos( Math.PI /10)-mWidth/2);
	    	 float y=(float) (height-radius * Math.sin( Math.PI /10)-mWeight/2);
	    	 matrix.setTranslate(x,y);
	    	 Bitmap bm=BitmapFactory.decodeResource(context.getResources(), R.drawable.classroom_medal_five);
	    	 canvas.drawBitmap(bm, matrix, paint);
	     }
	    
	     // Called after the medals are drawn, so the ImageView's own drawable is painted over
	     // them.
	     super.onDraw(canvas);
	 }

}
