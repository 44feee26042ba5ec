/*
 * Draws a Picture as a background, scaled to a destination width and repeated downward until the
 * destination height is filled. The size comes from the constructor or setPictureSize, or from the
 * picture itself at first draw. A type of 1 clips the canvas to the outline from getFlowerPath
 * before any tile is drawn.
 */
package com.telvivo.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

import com.telvivo.logic.Constants;

/**
 * 生成背景图片
 */
public class FramePictureDrawable extends PictureDrawable {
	// 宽度
	int mDestWidth = 0;
	// 高度
	int mDestHeight = 0;
	// 背景类型
	int mType = 0;

	public FramePictureDrawable(Picture picture) {
		super(picture);
	}

	public FramePictureDrawable(Picture picture, int desWidth, int desHeight,
			int type) {
		super(picture);
		mDestWidth = desWidth;
		mDestHeight = desHeight;
		mType = type;
	}

	public void setPictureSize(int desWidth, int desHeight) {
		mDestWidth = desWidth;
		mDestHeight = desHeight;
	}
	
	@Override  
    public void draw(Canvas canvas) {  
        Picture picture = this.getPicture();
        //计算目标图片尺寸
        if (mDestWidth==0 || mDestHeight==0)
        {
        	// A zero width or height means no size was given, so the picture's own size is stored
        	// in the fields and later draws reuse it.
        	mDestWidth = picture.getWidth();
        	mDestHeight = picture.getHeight();
        }
        
        switch (mType)
		{
		case 1:
			Path path = getFlowerPath(mDestWidth, mDestHeight);
			canvas.clipPath(path);
			break;
		}
        //缩放实现
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                        | Paint.DITHER_FLAG));
       
        int width = mDestWidth;
        // Tile height keeps the picture's aspect ratio at the destination width. For example, a
        // 100x50 picture at width 200 gives tiles 100 high, so a destination height of 250 draws
        // three tiles at 0, 100 and 200.
        int height = (int) ((float) mDestWidth / picture.getWidth() * picture.getHeight());
        int i=0;
       
        // tile the picture vertically until the destination height is covered
        while (height * i < mDestHeight) {
        	canvas.drawPicture(picture, new RectF(0, height * i, width, height * (i+1)));
            i++;
        }
        
    }

	/**
	 * Builds a closed outline from circles of diameter Constants.FLOWER_DIAMETER, walked clockwise
	 * from the top-left. Each corner gets a 270-degree arc, and each edge gets half-circle bumps
	 * in the cells between the corners. Path.arcTo joins each arc to the previous end point with a
	 * straight line. With a width of five diameters, the top loop runs for i = 1, 2 and 3.
	 */
	private Path getFlowerPath(int width, int height) {
		Path path = new Path();
		int offset = Constants.FLOWER_DIAMETER;
		int r = offset / 2;
		int i = 0;
		path.moveTo(r, offset);
		path.arcTo(new RectF(0, 0, offset, offset), -270, 270);
		// left top to right top
		i = 1;
		while ((i+1) * offset < width) {
			path.arcTo(new RectF(offset * i, 0, offset * (i + 1), offset), 0, -180);
			i ++;
		}
		path.arcTo(new RectF(width - offset, 0, width, offset), -180, 270);
		// right top to right bottom
		i = 1;
		while ((i+1) * offset < height) {
			path.arcTo(new RectF(width - offset, offset * i, width,
					offset * (i + 1)), -90, 180);
			i ++;

		}
		path.arcTo(new RectF(width - offset, height - offset, width, height),
				-90, 270);
		//right bottom to left bottom
		i = 1;
		// Stops, as the top edge does, before the bottom left corner circle.
		while (width - i*offset > offset) {
			path.arcTo(new RectF(width - offset * (i + 1), height - offset, width - i
					* offset, height), 0, 180);
			i ++;
		}
		path.arcTo(new RectF(0, height - offset, offset, height), 0, 270);
		//left bottom to left top
		i = 1;
		while (height - i*offset > offset) {
			path.arcTo(new RectF(0, height - offset * (i + 1), offset, height
					- offset * i), 90, 270);
			i ++;
		}
		path.close();
		return path;
	}
}
