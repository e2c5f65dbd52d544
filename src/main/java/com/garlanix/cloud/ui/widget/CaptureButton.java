/*
 * Draws a fixed edit-icon bitmap on a plain View at an adjustable position, rotation and scale.
 * Position setters move the left edge in 10-pixel steps, and rotation setters turn it by one
 * degree. Enlarge and narrow change the scale by 0.1, and rotation or scale changes rebuild the
 * displayed bitmap from the original decoded one. onDraw paints that bitmap and then invalidates,
 * so the view keeps redrawing and picks up position changes without another trigger.
 */
package com.garlanix.cloud.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.garlanix.cloud.R;

public class CaptureButton extends View {
	private Paint paint=null;
	private Bitmap bitmap=null;
	private Bitmap bitmapDisplay=null;
	private Matrix matrix=null;
	private int nBitmapWidth=0;
	private int nBitmapHeight=0;
	/**
	 * Drawing offset in pixels from the view's top-left corner.
	 */
	private int nPosX=120;
	private int nPosY=10;
	private float fAngle=0f;
	private float fScale=1;
	
	public CaptureButton(Context context)
	{
		super(context);
		
		this.paint=new Paint();
		this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		this.bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_edit_white_24dp);
		this.bitmapDisplay=this.bitmap;
		this.matrix=new Matrix();
		this.nBitmapWidth=this.bitmap.getWidth();
		this.nBitmapHeight=this.bitmap.getHeight();
	}
	
	public void setPosLeft()
	{
		this.nPosX-=10;
	}
	
	public void setPosRight()
	{
		this.nPosX+=10;
	}
	
	public void setRotationLeft()
	{
		this.fAngle-=1.0f;
		setAngle();
	}
	
	public void setRotationRight()
	{
		this.fAngle+=1.0f;
		setAngle();
	}
	
	public void setEnlarge()
	{
		// The bound is checked before stepping, so starting from 1.0, ten enlarges reach about 2.0
		// and narrowing stops near 0.5; float steps of 0.1 are not exact.
		if (this.fScale<2.0f)
		{
			this.fScale+=0.1f;
			setScale();
		}
	}
	
	public void setNarrow()
	{
		if (this.fScale>0.5f)
		{
			this.fScale-=0.1f;
			setScale();
		}
	}
	
	private void setAngle()
	{
		// The matrix is reset, then both the current rotation and scale are applied together.
		matrix.reset();
		matrix.setRotate(this.fAngle);
		matrix.postScale(this.fScale, this.fScale);
		
		// Each call transforms the original bitmap rather than the last displayed one, so repeated
		// rotations do not stack resampling; the result is sized to the rotated and scaled bounds.
		bitmapDisplay=Bitmap.createBitmap(bitmap, 0, 0, this.nBitmapWidth, this.nBitmapHeight, matrix, true);
	}
	
	private void setScale()
	{
		matrix.reset();
		matrix.setRotate(this.fAngle);
		matrix.postScale(this.fScale, this.fScale);
		
		// Same matrix as setAngle, so either path yields the combined current rotation and scale.
		bitmapDisplay=Bitmap.createBitmap(bitmap, 0, 0, this.nBitmapWidth, this.nBitmapHeight, matrix, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(bitmapDisplay, this.nPosX, this.nPosY, this.paint);
		invalidate();
	}
	
	
}
