/*
 * Lays out a collage of DragImageView children, each drawn inside its own polygon.
 * setPicToTemplate builds one child per image, 3 to 9 of them, and picks the template array that
 * matches the count. setLayoutType then parses one template entry into polygons in group pixels,
 * and onLayout places each child on its polygon's bounding box and hands it that polygon in the
 * child's own coordinates. Children are numbered from 1, and that number is both the view id and
 * the polygon index plus one. setPicToTemplate must run before setLayoutType, and setLayoutType
 * before any layout, hit test or exchange, since those read mModel, childModel and isReset.
 */
package com.telvivo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.logic.Constants;
import com.telvivo.logic.Util;

import java.util.ArrayList;

public class CollageGroupView extends ViewGroup{
	
	/**
	 * Given to every child, so their tap and long-press messages reach the same handler.
	 */
	Handler mParentHandler;
	private int layoutType ;
	private String[] mModel;
	private int modelType = 3;
	/**
	 * One polygon per child in group pixels; entry i belongs to the child numbered i+1.
	 */
	private ArrayList<PointF[]> childModel;
	public float scaleX = 1,scaleY = 1; 
	private int mPadding = 5; 
	/**
	 * Per-child flag: true makes the next onLayout re-centre that child's picture, which also
	 * discards its pan, zoom, turn and flips.
	 */
	private boolean [] isReset;
	/**
	 * Number of the child this view last highlighted, or -1 for none.
	 */
	private int mCurRedChild = -1;
	Context ctx;
	private ArrayList<String> mImages;
	private int mWidth = 0; 
	private int mHeight = 0;
	public CollageGroupView (Context context,int iWidth, int iHeight, Handler parentHandler){
		super(context);
		ctx = context;
		this.mParentHandler = parentHandler;
		this.layoutType = 0;
		this.mWidth = iWidth;
		this.mHeight = iHeight;
		setPadding(5);
	}
	   
	public void setPadding(int padding){
		this.mPadding = padding;
		// Template coordinates are scaled to this view's size, for example a width of 1092 gives
		// scaleX 2.
		scaleX = mWidth/546F;
		scaleY = mHeight/796F;
	}
	
	public int getPadding(){
		return this.mPadding;
	}
 
	public void setPicToTemplate(ArrayList<String> imgPaths, ArrayList<Bitmap> bitmaps){
		// Fewer than three images, or lists of different lengths, leave the view unchanged.
		if(bitmaps != null && imgPaths != null && imgPaths.size()==bitmaps.size() && bitmaps.size()>= 3){
			mImages = imgPaths;
			int iSize = bitmaps.size();
			switch (iSize) {
			case 3:
				modelType = 3;
				mModel = Constants.MODEL3;
				break;
			case 4:
				modelType = 4;
				mModel = Constants.MODEL4;
				break;
			case 5:
				modelType = 5;
				mModel = Constants.MODEL5;
				break;
			case 6:
				modelType = 6;
				mModel = Constants.MODEL6;
				break;
			case 7:
				modelType = 7;
				mModel = Constants.MODEL7;
				break;
			case 8:
				modelType = 8;
				mModel = Constants.MODEL8;
				break;
			case 9:
				modelType = 9;
				mModel = Constants.MODEL9;
				break;
			default:
				// More than nine images: only the first three get children and the three-picture
				// template.
				iSize = 3;
				modelType = 3;
				mModel = Constants.MODEL3;
				break;
			}
			for(int i=0;i<iSize;i++){
				DragImageView img = new DragImageView(ctx, mParentHandler);
				// Ids start at 1 so they match the polygon numbers used by the other methods.
				img.setId(i+1);//set the id for each sub imageView 
				img.setImageBitmap(imgPaths.get(i),bitmaps.get(i));
				img.setupView();
				addView(img);
			}
		}
	}
	
	public int getModelCount(){
		return mModel.length;
	}
	
	/**
	 * p is in group coordinates; when polygons overlap, the lowest numbered one wins.
	 */
	public int pointInWhichPolygon(PointF p){
		for(int i=0;i<childModel.size();i++){
			if(Util.pointInPolygon(p, childModel.get(i), childModel.get(i).length)){
				return i+1;
			}
		}
		return -1;
	}
	
	/**
	 * Numbers are 1-based, and sourceBmp is the picture lifted out of the source child by its long
	 * press, which left that child empty.
	 */
	public void exChangeChildImage(int source, int target, Bitmap sourceBmp){
		if(source>0 && source<=childModel.size() && target>0 && target<=childModel.size()){
			isReset[source-1] = true;
			isReset[target-1] = true;
			
			// Dropped back on its own cell: the lifted bitmap goes back into the emptied child.
			if(source==target){
				DragImageView img = (DragImageView)getChildAt(source-1);
				img.changeImageSource(mImages.get(source-1), sourceBmp);
				img.setupView();
				img.setIsBorderRed(false);
			}
			else{
				DragImageView imgS = (DragImageView)getChildAt(source-1);
				DragImageView imgT = (DragImageView)getChildAt(target-1);
				// Read before either child is changed, since imgT gets the source picture next.
				Bitmap targetBitmap = ((BitmapDrawable)imgT.getDrawable()).getBitmap();
				
				imgS.changeImageSource(mImages.get(target-1), targetBitmap);
				imgT.changeImageSource(mImages.get(source-1), sourceBmp);
				
				// The paths are swapped only after both changeImageSource calls, which read them
				// in the old order.
				String strS = mImages.get(source-1);
				mImages.set(source-1, mImages.get(target-1));
				mImages.set(target-1, strS);
				
				imgS.setupView();
				imgT.setupView();
				imgS.setIsBorderRed(false);
				imgT.setIsBorderRed(false);
			}
			if(mCurRedChild != -1){
				setChildBorderRed(mCurRedChild, false);
			}
		}
	}
	
	/**
	 * child is 1-based, as for the two flip methods below.
	 */
	public void rotateChildAt(int child){
		DragImageView img = (DragImageView)getChildAt(child-1);
		img.rotate();
	}
	
	public void leftRightChildAt(int child){
		DragImageView img = (DragImageView)getChildAt(child-1);
		img.leftRight();
	}
	
	public void upDownChildAt(int child){
		DragImageView img = (DragImageView)getChildAt(child-1);
		img.upDown();
	}
	
	public void setChildBorderRed(int child, boolean flag){
		// Highlighting the child that is already highlighted changes nothing; otherwise the old
		// one is cleared first.
		if(flag){
			if(mCurRedChild == -1){
				mCurRedChild = child;
				DragImageView img = (DragImageView)getChildAt(child-1);
				img.setIsBorderRed(true);
			}
			else{
				if(mCurRedChild != child){
					DragImageView img = (DragImageView)getChildAt(mCurRedChild-1);
					img.setIsBorderRed(false);
					
					mCurRedChild = child;
					DragImageView img2 = (DragImageView)getChildAt(child-1);
					img2.setIsBorderRed(true);
				}
			}
		}
		else{
			// Clears the tracked number whichever child is passed.
			mCurRedChild = -1;
			DragImageView img = (DragImageView)getChildAt(child-1);
			img.setIsBorderRed(false);
		}
	}
	
	
	/**
	 * Needs at least two points; returns left, top, right, bottom. For (10,20), (50,5), (30,40) it
	 * gives [10, 5, 50, 40].
	 */
	public float[] getMAXLeftTopRightBottom(PointF[] points){
		float[] ret = new float[4];
		ret[0] = Math.min(points[0].x, points[1].x);
		ret[1] = Math.min(points[0].y, points[1].y);
		ret[2] = Math.max(points[0].x, points[1].x);
		ret[3] = Math.max(points[0].y, points[1].y);
		for(int i=2;i<points.length;i++){
			ret[0] = Math.min(points[i].x, ret[0]);
			ret[1] = Math.min(points[i].y, ret[1]);
			ret[2] = Math.max(points[i].x, ret[2]);
			ret[3] = Math.max(points[i].y, ret[3]);
		}
		return ret;
	}

	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Ignores l, t, r, b and places children by childModel alone, which must hold a polygon
		// for every child.
		for(int i=0;i<this.getChildCount();i++){
			float[] allPadding = getMAXLeftTopRightBottom(childModel.get(i));
			DragImageView child = (DragImageView)getChildAt(i);
			PointF[] childPs = new PointF[childModel.get(i).length];
			for(int j=0;j<childModel.get(i).length;j++){
				// Shifts the polygon so the bounding box's top-left corner becomes (0,0) in the
				// child.
				childPs[j] = new PointF(childModel.get(i)[j].x - allPadding[0],childModel.get(i)[j].y - allPadding[1]);
			}
			child.setPolygonPoint(childPs);
			child.setBoundary(allPadding);
			child.setVisibility(View.VISIBLE);
			child.measure((int)(allPadding[2] - allPadding[0]), (int)(allPadding[3] - allPadding[1]));
			child.layout((int)allPadding[0],(int)allPadding[1],(int)allPadding[2],(int)allPadding[3]);
			// Re-centring only after a reset keeps the user's pan and zoom across later layouts;
			// it runs after layout so getWidth and getHeight hold the new size.
			if(isReset[i]){  
				Matrix matrix = child.center(true, true, child.getWidth(), child.getHeight());
				child.setImageMatrix(matrix);
				isReset[i] = false;
			}
		}
	}

	public void setLayoutType(int layoutType){
		this.layoutType = layoutType;
		if(childModel == null){
			childModel = new ArrayList<PointF[]>();
		}
		childModel.clear();
		// An entry holds polygons split by "@", points split by ";" and x and y split by ",".
		String[] childs = mModel[layoutType].split("@");
		isReset = new boolean[childs.length];
		for(int i=0;i<childs.length;i++){
			String[] ds = childs[i].split(";");
			PointF[] temp = new PointF[ds.length];
			for(int j=0;j<ds.length;j++){ 
				String[] ps = ds[j].split(",");
				// With scaleX 2 and scaleY 0.5, the point "100,200" becomes (200, 100).
				PointF p = new PointF(Float.parseFloat(ps[0])*scaleX,Float.parseFloat(ps[1])*scaleY);
				temp[j] = p;
			}
			childModel.add(temp);
			isReset[i] = true;
		}
	}
	
	public int getLayoutType(){
		return this.layoutType;
	}
	
	public int getModelType() {
		return modelType;
	}

	public void clean(){
		
	}
}
