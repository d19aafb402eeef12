/*
 * Describes one image to thumbnail: its file name, its target size and a corner radius. Size is a
 * width and height pair fixed at construction.
 */
package com.smart.utils;

public class CImageParams {
	public static class Size{
		private int _width, _height;
		
		public Size(int width, int height){
			_width = width;
			_height = height;
		}
		
		public int getWidth() {
			return _width;
		}

		public int getHeight() {
			return _height;
		}
	}
	
	private String _name;
	private Size _newImageSize;
	private int _cornerRadius;
	
	/**
	 * Size that createThumbnailAsync requests for cached thumbnails.
	 */
	public static final Size DEFAULT_IMAGE_CACHE_SIZE = new Size(260, 260);
	
	public CImageParams(String name, Size newImageSize, int cornerRadius){
		_cornerRadius = cornerRadius;
		_newImageSize = newImageSize;
		_name = name;
	}
	
	/**
	 * The name starts as null and must be set before thumbnail creation, because file paths are
	 * built from it.
	 */
	public CImageParams(Size newImageSize){
		_cornerRadius = 0;
		_newImageSize = newImageSize;
		_name = null;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public Size getNewImageSize() {
		return _newImageSize;
	}

	public void setNewImageSize(Size imageSize) {
		_newImageSize = imageSize;
	}

	public int getCornerRadius() {
		return _cornerRadius;
	}

	public void setCornerRadius(int cornerRadius) {
		_cornerRadius = cornerRadius;
	}

}
