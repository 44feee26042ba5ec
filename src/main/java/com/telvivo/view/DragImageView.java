/*
 * Shows one bitmap clipped to a polygon and turns touches into picture gestures. One finger pans
 * it and snaps its edges back on release, two fingers pinch-zoom it around their midpoint, and a
 * quick tap sends MESSAGE_IMAGE_CLICK to the parent handler. Holding still for 800 ms lifts the
 * picture out: the view empties itself and reports the start, each move and the release to the
 * handler, all in parent coordinates. matrix is the live image transform and savedMatrix the
 * snapshot each gesture starts from. setPolygonPoint and setBoundary must be called before drawing
 * or touch handling, and center before zoom limits, turns or flips, since those read the polygon,
 * the offset and the view size that center records.
 */
package com.telvivo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telvivo.logic.Util;

public class DragImageView extends ImageView {

	public static final int MESSAGE_IMAGE_CLICK = 4000;
	/**
	 * Live transform applied to the image; savedMatrix holds its value when a drag or pinch began,
	 * so each move rebuilds from that snapshot.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	float minScaleR = 1f;// 最小缩放比例
	static final float MAX_SCALE = 15.0f;// 最大缩放比例

	static final int NONE = 0;// 初始状态
	static final int DRAG = 1;// 拖动
	static final int ZOOM = 2;// 缩放
	static final int MOVE = 3;// 移动
	/**
	 * NONE, DRAG, ZOOM or MOVE; MOVE means the picture has been lifted out by a long press.
	 */
	int mode = NONE;
	
	
	private Runnable mLongPressRunnable;
	private long timeStart = 0;
	/**
	 * True while a one-finger press has not moved and the long press may still fire.
	 */
	boolean isExchange = false; 
	boolean isBorderRed = false;
	/**
	 * Where the current press went down, in view coordinates.
	 */
	PointF prev = new PointF();
	PointF mid = new PointF();
	float dist = 1f;
	
	PointF[] mPolygonPoint;
	int mPolygonPointCount = 0;
	/**
	 * Left, top, right, bottom of this view in the parent; left and top turn local touch points
	 * into parent ones.
	 */
	float[] boundary;
	private Paint mPaint;
	private Paint mRedPaint;
	
	private String mImageSrc = "";
	/**
	 * View size recorded by center, used as the pivot for turns and flips and as the edge limits
	 * in checkDragAway.
	 */
	private int mViewWidth = 1;
	private int mViewHeight = 1;
	
	Handler mParentHandler;
	
	/**
	 * 长按，出现可拖动项
	 */
	public void executeLongClick() {
		// Runs from the delayed runnable once a press has been held 800 ms. mode MOVE then routes
		// later moves (8002) and the release (8003) to the handler instead of panning.
		// A view inflated from a layout has no parent handler to take the picture.
		if(mParentHandler == null){
			return;
		}
		Vibrator vb=(Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
		vb.vibrate(80); 
		
		// The message carries this child's id, its image path, its bitmap and the press point in
		// parent coordinates.
		int id = this.getId();
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("id",id);
		bundle.putString("src", mImageSrc);
		// Taken while the drawable is still set; dispatchMessage runs the handler at once on this
		// thread, before the drawable is cleared below.
		bundle.putParcelable("bitmap", ((BitmapDrawable)this.getDrawable()).getBitmap());
		PointF cPoint = getPressLocation();
		bundle.putFloat("x",cPoint.x);
		bundle.putFloat("y",cPoint.y);
		message.setData(bundle);
		message.what = MoveImageView.MESSAGE_BEGIN_MOVE;
		mParentHandler.dispatchMessage(message);
		// The cell now draws grey until a picture is put back into it.
		setImageDrawable(null);
		mode=MOVE;
		setIsBorderRed(true);
	}

	/**
	 * The handler receives every gesture message this view sends.
	 */
	public DragImageView(Context context,Handler handler) {
		super(context);
		mParentHandler = handler;
		matrix.reset();
		savedMatrix.reset();
		mLongPressRunnable = new Runnable() {
			@Override
			public void run() {
				executeLongClick();
			}
		};
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix.reset();
		savedMatrix.reset();
		mLongPressRunnable = new Runnable() {
			@Override
			public void run() {
				executeLongClick();
			}
		};
	}
	
	public void setImageSource(String src){
		mImageSrc = src;
	}
	
	/**
	 * The bitmap is set before setupView, which needs a bitmap drawable.
	 */
	public void setImageBitmap(String src,Bitmap bitmap) {
		mImageSrc = src;
		setImageBitmap(bitmap);
		setupView();
	}
	
	/**
	 * Unlike setImageBitmap above, this leaves setupView to the caller.
	 */
	public void changeImageSource(String src, Bitmap bitmap) {
		mImageSrc = src;
		setImageBitmap(bitmap);
	} 

	public void setPolygonPoint(PointF[] polygonPoint) {
		this.mPolygonPoint = polygonPoint;
		mPolygonPointCount = mPolygonPoint.length;
	}
	
	public void setBoundary(float[] bd){
		this.boundary = bd;
	}
	
	/**
	 * For example, a press at (20,30) in a view whose boundary starts at (100,50) gives (120,80).
	 */
	public PointF getPressLocation(){
		return new PointF(prev.x+boundary[0],prev.y+boundary[1]);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public void setupView() {
		// Throws if no bitmap drawable is set; calling it again replaces the touch listener and
		// keeps the current matrix.
		final BitmapDrawable bd = (BitmapDrawable) getDrawable();
		
		setScaleType(ScaleType.MATRIX);
		
		setImageBitmap(bd.getBitmap());
		setImageMatrix(matrix);
		
 		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// 主点按下
				case MotionEvent.ACTION_DOWN:
					// Presses outside the polygon return false, so this view gets no more events
					// of that gesture and the press is left to other views.
					if(Util.pointInPolygon(new PointF(event.getX(),event.getY()), mPolygonPoint, mPolygonPointCount)){//在该多边形内
						isExchange = true;
						postDelayed(mLongPressRunnable, 800);
						savedMatrix.set(matrix);
						prev.set(event.getX(), event.getY());
						mode = DRAG;
						timeStart = System.currentTimeMillis();
						return true;
					}
					else{
						return false;
					}
				// 副点按下
				case MotionEvent.ACTION_POINTER_DOWN:
					isExchange = false;
					removeCallbacks(mLongPressRunnable);
					dist = spacing(event);
					// Zoom starts only when the two fingers are over 10 px apart; dist is the base
					// of the ratio, so 100 px growing to 150 px scales by 1.5.
					if (spacing(event) > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_UP:
					isExchange = false;
					removeCallbacks(mLongPressRunnable);
					// A lifted picture's release goes to the handler, which decides where it
					// lands.
					if(mode == MOVE){
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putFloat("x",event.getX()+boundary[0]);
						bundle.putFloat("y",event.getY()+boundary[1]);
						message.setData(bundle);
						message.what = MoveImageView.MESSAGE_END_MOVE;
						mParentHandler.dispatchMessage(message);
						
					}else if(mode == DRAG){
						// Snaps the panned picture so no gap shows at the view edges.
						checkDragAway(new PointF(event.getX(),event.getY()));
						// Released where it was pressed, before the long press: a tap, which shows
						// the image commands.
						if(event.getX()==prev.x && event.getY()==prev.y && System.currentTimeMillis()-timeStart < 800
								&& mParentHandler != null){
							Message message = new Message();
							Bundle bundle = new Bundle();
							PointF cPoint = getPressLocation();
							bundle.putFloat("x",cPoint.x);
							bundle.putFloat("y",cPoint.y);
							message.setData(bundle);
							message.what = MESSAGE_IMAGE_CLICK;
							message.arg1 = getId();
							mParentHandler.dispatchMessage(message);
						}
					}
					mode = NONE;
					return true;
				case MotionEvent.ACTION_POINTER_UP:
					isExchange = false;
					removeCallbacks(mLongPressRunnable);
					// Lifting one of two fingers ends the pinch; mode NONE keeps the remaining
					// finger from panning until a new press.
					checkDragAway(new PointF(event.getX(),event.getY()));
					mode = NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					if(isExchange){
						// Any move away from the press point cancels the pending long press.
						if(event.getX()!=prev.x || event.getY()!=prev.y){
							isExchange = false;
							removeCallbacks(mLongPressRunnable);
						}
					}
					
					// While lifted, moves are only reported; returning here leaves the matrix
					// unchanged.
					if(mode == MOVE){
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putFloat("x",event.getX()+boundary[0]);
						bundle.putFloat("y",event.getY()+boundary[1]);
						message.setData(bundle);
						message.what = MoveImageView.MESSAGE_ON_MOVE;
						mParentHandler.dispatchMessage(message);
						return true;
					}else if (mode == DRAG) {
						matrix.set(savedMatrix);
						// The offset is measured from the press point against the snapshot, so
						// moves do not add up.
						matrix.postTranslate(event.getX() - prev.x, event.getY()- prev.y);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							float tScale = newDist / dist;
							matrix
									.postScale(tScale, tScale, mid.x, mid.y);// 縮放
						}
					}
					break;
				}
				// Clamped before it is shown.
				checkView();
				setImageMatrix(matrix);
				return false;
			}
		});
	}

	public Matrix center(boolean horizontal, boolean vertical,int viewWidth, int viewHeight) {
		matrix.reset();
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
		// Fits by the larger ratio so the picture covers the view: a 200x100 view and a 400x400
		// bitmap give 0.5 and 0.25, so 0.5, drawing 200x200 and cropping the overflow.
		float sTempWidth = (float) viewWidth/ ((BitmapDrawable)getDrawable()).getBitmap().getWidth();
		float sTempHeight = (float) viewHeight
				/ ((BitmapDrawable)getDrawable()).getBitmap().getHeight();
		// This fit ratio is also the smallest zoom that checkView allows.
		minScaleR = Math.max(sTempWidth, sTempHeight);
		if (sTempWidth < sTempHeight) {
			matrix.postScale(sTempHeight, sTempHeight);
		} else {
			matrix.postScale(sTempWidth, sTempWidth);
		}
		Matrix tempMatrix = new Matrix();
		tempMatrix.set(matrix);
		// A copy is returned, so the caller gets its own matrix object while this view keeps
		// matrix.
		return tempMatrix;
	}
	
	public void rotate() {
		// Acts on matrix, so the next touch starts from the turned picture, and turns around the
		// view centre recorded by the last center call.
		matrix.postRotate(90, mViewWidth/2, mViewHeight/2); 
		setImageMatrix(matrix);
	}
	
	public void leftRight(){
		// Mirrors left to right about the view's vertical centre line; upDown mirrors about the
		// horizontal one.
		matrix.postScale(-1, 1, mViewWidth/2, mViewHeight/2);
		setImageMatrix(matrix);
	}
	
	public void upDown(){
		matrix.postScale(1, -1, mViewWidth/2, mViewHeight/2);
		setImageMatrix(matrix);
	}
	
	public void setIsBorderRed(boolean flag){
		// Redraws only when the flag really changes.
		if(isBorderRed != flag){
			isBorderRed = flag;
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try{
			if(mPaint == null){
				mPaint = new Paint();
				mPaint.setFilterBitmap(true);
				mPaint.setDither(true);
				mPaint.setAntiAlias(true);
			}
			
			// Draws everything itself: clips to the polygon, fills it grey, then draws the image
			// through the image matrix and finally the red outline.
			Path path = new Path();
			path.moveTo(mPolygonPoint[0].x, mPolygonPoint[0].y);
			for(int i=1;i<mPolygonPointCount;i++){
				path.lineTo(mPolygonPoint[i].x, mPolygonPoint[i].y);
			}
			path.lineTo(mPolygonPoint[0].x, mPolygonPoint[0].y);
			path.close();
			canvas.clipPath(path);
			canvas.drawColor(Color.GRAY);
			
			Drawable drawable = getDrawable();
			
			// An emptied cell, as during a long-press move, shows only grey and any outline.
			if(drawable==null) {
				if(isBorderRed){
					if(mRedPaint == null){
						mRedPaint = new Paint();
						mRedPaint.setStrokeWidth(10);
						mRedPaint.setColor(Color.RED);
					}
					for(int i=0;i<mPolygonPointCount-1;i++){
						canvas.drawLine(mPolygonPoint[i].x, mPolygonPoint[i].y, mPolygonPoint[i+1].x, mPolygonPoint[i+1].y, mRedPaint);
					}
					canvas.drawLine(mPolygonPoint[0].x, mPolygonPoint[0].y, mPolygonPoint[mPolygonPointCount-1].x, mPolygonPoint[mPolygonPointCount-1].y, mRedPaint);
				}
				return;
			}
	
			Matrix mDrawMatrix = getImageMatrix();
			if (mDrawMatrix == null) {
				drawable.draw(canvas);
			} else {
				// The restore undoes the image matrix, so the outline is drawn in view
				// coordinates.
				int saveCount = canvas.getSaveCount();
				canvas.save();

				if (mDrawMatrix != null) {
					canvas.concat(mDrawMatrix);
				}
				drawable.draw(canvas);
				canvas.restoreToCount(saveCount);
			}
			
			if(isBorderRed){
				if(mRedPaint == null){
					mRedPaint = new Paint();
					mRedPaint.setStrokeWidth(10);
					mRedPaint.setColor(Color.RED);
				}
				// Draws each edge from one point to the next, then the closing edge from the last
				// point back to the first; the clip hides the half of the 10 px stroke outside the
				// polygon.
				for(int i=0;i<mPolygonPointCount-1;i++){
					canvas.drawLine(mPolygonPoint[i].x, mPolygonPoint[i].y, mPolygonPoint[i+1].x, mPolygonPoint[i+1].y, mRedPaint);
				}
				canvas.drawLine(mPolygonPoint[0].x, mPolygonPoint[0].y, mPolygonPoint[mPolygonPointCount-1].x, mPolygonPoint[mPolygonPointCount-1].y, mRedPaint);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 限制最大最小缩放比例
	 */
	private void checkView() {
		float[] p = new float[9];
		matrix.getValues(p);
		if (mode == ZOOM) {
			// The length of the mapped x axis, so a turned or flipped picture keeps its scale.
			float scale = (float) Math.hypot(p[0], p[3]);
			if (scale < minScaleR) {
				// Below the fit scale the picture snaps back to the centred fit through center.
				matrix.setScale(minScaleR, minScaleR);
				center(true, true, mViewWidth,mViewHeight);
			}
			if (scale > MAX_SCALE) {
				// Stops at the largest scale, around the pinch midpoint.
				matrix.postScale(MAX_SCALE / scale, MAX_SCALE / scale, mid.x, mid.y);
			}
		}
	}
	
	/**
	 * After a one-finger drag, shifts the image so no gap shows at the view edges, using the
	 * image's bounds as the matrix maps them, turned or flipped. For example, a left edge at 30
	 * moves by -30. The right and bottom checks run last and win over left and top.
	 */
	private void checkDragAway(PointF p){
		RectF r = new RectF(getDrawable().getBounds());
		matrix.mapRect(r);
		float xTranslate = 0,yTranslate = 0;
		if(r.left>0)
			xTranslate = 0 - r.left;
		if(r.top>0)
			yTranslate = 0 - r.top;
		if(r.right < mViewWidth)
			xTranslate = mViewWidth - r.right;
		if(r.bottom < mViewHeight)
			yTranslate = mViewHeight - r.bottom;
		
		if(xTranslate!=0 || yTranslate!=0){
			matrix.postTranslate(xTranslate, yTranslate);
			setImageMatrix(matrix);
		}
	}

	/**
	 * 两点的距离
	 */
	private float spacing(MotionEvent event) {
		// Uses only the first two pointers, as midPoint does below.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 两点的中点
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	public void clean() {
		
	}
}
