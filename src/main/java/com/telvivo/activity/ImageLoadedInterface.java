/*
 * Callbacks that a collage tab receives around bitmap loading.
 */
package com.telvivo.activity;

public interface ImageLoadedInterface {
	public void onImageLoadEnd();
	public void onImageLoadBegin();
	
}
