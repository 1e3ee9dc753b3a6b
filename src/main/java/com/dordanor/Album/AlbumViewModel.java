/*
 * Holds an album's file and whether the album is new, so they persist across screen changes.
 */
package com.dordanor.Album;

import androidx.lifecycle.ViewModel;

import java.io.File;

/**
 * Stores state set by callers and returns it unchanged.
 */
public class AlbumViewModel extends ViewModel 
{
	
	private File mAlbumFile;
	private boolean isNew;
	
	
	
	public File getAlbumFile() 
	{
		return mAlbumFile;
	}
	
	public boolean isNew()
	{
		return isNew;
	}
	
	public void setAlbumPath( File f )
	{
		mAlbumFile = f;
	}
	
	public void setIsNew( boolean isNew )
	{
		this.isNew = isNew;
	}
}
