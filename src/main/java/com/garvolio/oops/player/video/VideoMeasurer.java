/*
 * Turns a video's decoded size into an on-screen size. computeDimens fits a FixedDimens box by
 * keeping one side and deriving the other from the video's aspect ratio. onMeasure applies Android
 * MeasureSpec modes to the same aspect ratio. Neither method scales until setVideoSize has stored
 * two positive sizes, so before that the box or default sizes pass through unchanged. onMeasure
 * returns one shared Dimens, so a later call changes values a caller still holds, while
 * computeDimens returns a new object each time.
 */
package com.garvolio.oops.player.video;

import android.view.View;

import com.garvolio.infrastructure.log.LogHub;

/**
 * 重点计算播放组建的高度问题
 * 
 */
public final class VideoMeasurer 
{
	private int videoWidth; //视频的宽度
	private int videoHeight; //视频的高度
	
	private Dimens dimens = new Dimens();
	
	public final void setVideoSize(int width, int height)
	{
		this.videoWidth = width;
		this.videoHeight = height;
	}
	
	public final boolean hasVideoSize()
	{
		// Both sizes must be positive. This guards every division by videoWidth or videoHeight
		// below.
		return videoWidth > 0 && videoHeight > 0;
	}
	
	/**
	 * 根据条件计算视频解码出来大小
	 */
	public final Dimens computeDimens(FansVideoView.FixedDimens fixedDimens)
	{
		int w = fixedDimens.width;
		int h = fixedDimens.height;
		
		if (hasVideoSize())
		{
			if (fixedDimens.scaleByWidth)
			{
				// For example, a box 1080 wide and a 640×360 video give h = 1080 / 640 × 360 =
				// 607.5, which truncates to 607.
				h = (int) (w * 1.0f / this.videoWidth * this.videoHeight);
			}
			else if (fixedDimens.scaleByHeight)
			{
				w = (int) (h * 1.0f / this.videoHeight * this.videoWidth);
			}
			else
			{
				// With neither flag set, a video smaller or larger than the box in both sizes
				// keeps w if it is landscape or square and h if it is portrait. A video that is
				// only wider keeps w, and every other case, including equal sides, keeps h. For
				// example, a 1080×1920 box and a 1280×720 video give h = 607.
				if (this.videoWidth < w && this.videoHeight < h)
				{
					if (this.videoWidth >= this.videoHeight)
					{
						h = (int) (w * 1.0f / this.videoWidth * this.videoHeight);
					}
					else
					{
						w = (int) (h * 1.0f / this.videoHeight * this.videoWidth);
					}
				}
				else if (this.videoWidth > w && this.videoHeight > h)
				{
					if (this.videoWidth >= this.videoHeight)
					{
						h = (int) (w * 1.0f / this.videoWidth * this.videoHeight);
					}
					else
					{
						w = (int) (h * 1.0f / this.videoHeight * this.videoWidth);
					}
				}
				else if (this.videoWidth > w && this.videoHeight < h)
				{
					h = (int) (w * 1.0f / this.videoWidth * this.videoHeight);
				}
				else
				{
					w = (int) (h * 1.0f / this.videoHeight * this.videoWidth);
				}
			}
			
		}
		
		Dimens dims = new Dimens();
		dims.width = w;
		dims.height = h;
		new StringBuilder("------------> 计算后的结果： w: ").append(dims.width).append(" h: ").append(dims.height);
		LogHub.disableTrees();
		return dims;
	}
	
	protected final Dimens onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Used as is when no video size is known.
		int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
		int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
		new StringBuilder("MicroVideo : default: width:  ").append(width).append(" height: ").append(height);
		LogHub.disableTrees();
		if (hasVideoSize())
		{
			int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
			int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
			int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
			int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
			
			if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY)
			{
				// Cross-multiplying compares aspect ratios without a division. For example, a
				// 720×1280 video in an exact 1080×1080 spec gives 720×1080 < 1280×1080, so the
				// width becomes 720 × 1080 / 1280 = 607 and the height stays 1080.
				if (this.videoWidth * heightSpecSize < this.videoHeight * widthSpecSize)
				{
					width = videoWidth * heightSpecSize / videoHeight;
					height = heightSpecSize;
				}
				else if (this.videoWidth * heightSpecSize > this.videoHeight * widthSpecSize)
				{
					height = videoHeight * widthSpecSize / videoWidth;
					width = widthSpecSize;
				}
				else
				{
					width = widthSpecSize;
					height = heightSpecSize;
				}
			}
			else if (widthSpecMode == View.MeasureSpec.EXACTLY)
			{
				int tmpHeight = videoHeight * widthSpecSize / videoWidth;
				// If the derived height overflows an AT_MOST limit, both spec sizes are used as
				// they are, and the aspect ratio is not kept.
				if (heightSpecMode == View.MeasureSpec.AT_MOST && tmpHeight > heightSpecSize)
				{
					width = widthSpecSize;
					height = heightSpecSize;
				}
				else
				{
					height = tmpHeight;
					width = widthSpecSize;
				}
			}
			else if (heightSpecMode == View.MeasureSpec.EXACTLY)
			{
				int tmpWidth = videoWidth * heightSpecSize / videoHeight;
				if (widthSpecMode == View.MeasureSpec.AT_MOST && tmpWidth > widthSpecSize)
				{
					width = widthSpecSize;
					height = heightSpecSize;
				}
				else
				{
					width = tmpWidth;
					height = heightSpecSize;
				}
			}
			else
			{
				// With no exact side, the video starts at its natural size and shrinks to fit the
				// height limit, then the width limit.
				width = videoWidth;
				height = videoHeight;
				if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize)
				{
					width = videoWidth * heightSpecSize / videoHeight;
					height = heightSpecSize;
				}
                
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize)
                {
                    height = videoHeight * widthSpecSize / videoWidth;
                    width = widthSpecSize;
                }
			}
		}
		
		dimens.width = width;
		dimens.height = height;
		return dimens;
	}
	
	public final boolean isVideoSize(int width, int height)
	{
		return (this.videoWidth == width) && (this.videoHeight == height);
	}
	
	static final class Dimens
	{
		int width;
		int height;
	}
}
