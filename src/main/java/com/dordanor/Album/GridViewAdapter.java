/*
 * Supplies the cells of an album's photo grid. Each position maps either to a photo thumbnail, an
 * "add photos" tile, a "view on PC" tile in the mini app, or a blank padding cell. The adapter
 * also tracks select mode and the selected positions, which the click and long-click listeners
 * update and the host reads back. Callers give it photos through setPhotos and its callbacks
 * through setAlbumCallback and setPhotoSelector. Tapping a thumbnail starts the single-photo
 * activity with the whole file list.
 */
package com.dordanor.Album;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.Account.AccountView;
import com.dordanor.Account.BenefitsScreen;
import com.dordanor.Application;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Core.FileUtils;
import com.dordanor.MultiSelect.BaseMultiSelectController;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.BitmapRef;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.LocalBitmapLoader;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.ActionGridView;
import com.dordanor.Views.BorderDrawable;
import com.dordanor.Views.CompositeDrawable;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.GridView;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class GridViewAdapter extends GridView.Adapter
{
	
	/**
	 * View types returned by getItemViewType and switched on in getItemView to choose which cell
	 * class to build or reuse.
	 */
	private static final int TYPE_PHOTO       = 0;
	private static final int TYPE_ADD_PHOTO   = 1;
	private static final int TYPE_VIEW_ON_PC  = 2;
	
	private AlbumActionsCallback mAlbumCallback;
	
	
	public interface AlbumActionsCallback
	{
		void onTakePhoto();
		
		void onLongPressToSelect();
	}
	
	private final LocalBitmapLoader mBitmapLoader = new LocalBitmapLoader( getClass().getName() );

	final FragmentActivity  mActivity;

	List<AnnotatedQuad> mPhotos;
	private boolean                 		isSelectMode = false;
	/**
	 * Grid positions of the selected photos, which are also indexes into mPhotos; cleared whenever
	 * the photo list is replaced.
	 */
	private final List<Integer>			    mSelectedIndexes = new LinkedList<>();
	
	private ActionGridView.PhotoSelector 	mPhotoSelector;
	
	static public long clickTime;
	// Blocks repeated open taps for a short time after a photo was opened
	public static boolean justOpened = false;

	
	public GridViewAdapter( FragmentActivity activity )
	{
		mActivity = activity;
	}

	/**
	 * Used when a thumbnail file does not exist: a bordered light background with a centered photo
	 * icon.
	 */
	private Drawable missingThumbDrawable()
	{
		final IconFactory.IconDrawable iconDrawable0 = IconFactory.getIconDrawable( "item/photo", StyleGuide.COLOR.ELEMENT );
		iconDrawable0.setScaleType( UIUtils.ScaleType.Center );
		return new CompositeDrawable(
				BorderDrawable.create( mActivity, StyleGuide.COLOR.BACKGROUND_LIGHT, StyleGuide.COLOR.SEPARATOR, 15 ),
				iconDrawable0 );
	}
	
	public LocalBitmapLoader getBitmapLoader()
	{
		return mBitmapLoader;
	}

	@Override
	public int getHeaderHeight( GridView grid )
	{
		return UIUtils.dpToPxi( 0,  mActivity );
	}

	@Override
	public int getItemCount( GridView grid )
	{
		// Rounds the count up to full rows, with at least 6 cells. Example: 10 photos, mini app (2
		// extra tiles), 5 columns gives 12, remainder 2, so 15 cells. When mPhotos is null no
		// extra tiles are added, so the result is 6, and getItemViewType turns cell 0 into the add
		// tile.
		int numItems = 0;
		int extraItems = 0;
		
		if( !Application.get().isReadOnly() && !isSelectMode)
		{
			extraItems = Application.get().isMiniApp() ? 2 : 1;
		}

		if( mPhotos != null )
		{
			numItems = mPhotos.size() + extraItems;
		}

		int remainder = numItems % grid.getColumnCount();
		if( remainder != 0 )
		{
			numItems += (grid.getColumnCount() - remainder);
		}

		return Math.max( numItems, 6 );
	}
	
	@Override
	public GridView.ItemView getItemView( final GridView grid, final int position, GridView.ItemView convertView, final ViewGroup parent )
	{
		final int viewType = getItemViewType(grid, position);
		switch (viewType)
		{
			case TYPE_PHOTO:
			default:
			{
				// Recycled views keep their old state, so every property below is set again on
				// each bind.
				BaseMultiSelectController.ThumbView itemView = (BaseMultiSelectController.ThumbView) convertView;

				if( null == itemView )
				{
					itemView = new BaseMultiSelectController.ThumbView( parent.getContext() );
				}

				if( mPhotos != null && position < mPhotos.size() )
				{
					itemView.setSelectionMode( isSelectMode );
					AnnotatedQuad photoRecord = mPhotos.get( position );

					final String thumbFilePath = photoRecord.getExtractedThumbPath();

					if( FileUtils.pathExists( thumbFilePath ) )
					{
						// The returned reference is applied at once. The callback runs later and
						// looks up whatever view now holds this position, because the recycled
						// view may have been rebound to another photo by then.
						BitmapRef bitmapRef = mBitmapLoader.load( thumbFilePath, new LocalBitmapLoader.OnBitmapLoaded()
						{
							@Override
							public void onBitmapLoaded( String filePath, BitmapRef bitmap )
							{
								final GridView.ItemView itemViewAtPosition = grid.getItemViewAtPosition( position );

								if( itemViewAtPosition instanceof GridView.ThumbView )
								{
									GridView.ThumbView itemView = (GridView.ThumbView)itemViewAtPosition;
									itemView.setBitmapRef( bitmap, true );
								}
							}
						} );

						itemView.setBitmapRef( bitmapRef, false );
					}
					else
					{
						itemView.getDrawableView().setDrawable( missingThumbDrawable(), false );
					}

					itemView.setSelected( mSelectedIndexes.contains( position ) );

					// Select mode swaps taps from opening the photo to toggling its selection, and
					// turns off long-press.
					itemView.setOnClickListener( isSelectMode ? mSelectClickListener : mOpenClickListener );

					itemView.setOnLongClickListener( mOnLongClickListener );
					itemView.setLongClickable( !isSelectMode );
					itemView.setClickable( true );
					itemView.getDrawableView().setScaleType( UIUtils.ScaleType.AspectFill );
					final boolean favored = MetadataUtils.getFavorite( photoRecord );
					itemView.setFavorite( favored );
					final boolean hasAttachment = MetadataUtils.hasAttachment( photoRecord );
					itemView.setHasAttachment(hasAttachment);
				}
				else
				{
					// Padding cells past the last photo are blanked and made inert so they don't
					// react to taps.
					itemView.setSelected( false );
					itemView.setSelectionMode( false );
					itemView.getDrawableView().setDrawable( null, false );
					itemView.setOnClickListener( null );
					itemView.setOnLongClickListener( null );
					itemView.setClickable( false );
					itemView.setLongClickable( false );
					
				}

				return itemView;
			}
			case TYPE_ADD_PHOTO:
			{
				CameraItem cameraItem = (CameraItem)convertView;
				if( null == cameraItem )
				{
					// The listener is attached only when the tile is first created. It calls
					// mAlbumCallback without a check, so setAlbumCallback must be called before
					// the tile can be tapped.
					cameraItem = new CameraItem( parent.getContext(), "menu/add_scan", "Add photos" );
					cameraItem.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							mAlbumCallback.onTakePhoto();
						}
					} );
				}
				
				cameraItem.updateBadge();
				return cameraItem;
			}
			case TYPE_VIEW_ON_PC:
			{
			ViewOnPCItem item = (ViewOnPCItem)convertView;
			
			if (item == null)
			{
				item = new ViewOnPCItem(parent.getContext(), "menu/pc_qr", "Access on PC");
				item.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						EventLogger.logEvent("SENDTODESKTOP_SHOW_FROM_TILE");
						Application.get().startDeepLink(mActivity, Application.getDeeplinkScheme() + "desktopaccess");
					}
				});
			}
			
			return item;
		}
		}
	}
	
	@Override
	public int getItemViewType(GridView grid, int position)
	{
		// Checks run in order. Read-only shows only photos. A null list puts the add tile at 0.
		// Select mode hides both tiles. Otherwise the add tile follows the last photo, then the PC
		// tile in the mini app. Example: 4 photos, not read-only, mini app gives 0–3 photos, 4
		// add, 5 PC, 6+ padding.
		if (Application.get().isReadOnly())
		{
			return TYPE_PHOTO;
		}
			
		if (mPhotos == null)
		{
			return position == 0 ? TYPE_ADD_PHOTO : TYPE_PHOTO;
		}
		
		if (isSelectMode)
		{
			return TYPE_PHOTO;
		}
		
		if (position == mPhotos.size())
		{
			return TYPE_ADD_PHOTO;
		}
		
		if (position == mPhotos.size() + 1 && Application.get().isMiniApp())
		{
			return TYPE_VIEW_ON_PC;
		}
		
		return TYPE_PHOTO;
	}

	public List<AnnotatedQuad> getPhotos()
	{
		return mPhotos;
	}
	
	public List<Integer> getSelectedIndexes()
	{
		return mSelectedIndexes;
	}

	public boolean isAllSelected()
	{
		// Compares counts only, so it relies on each index appearing once in the selection list.
		return mPhotos != null && mPhotos.size() > 0 && mPhotos.size() == mSelectedIndexes.size();
	}

	public void selectAll()
	{
		// Acts as a toggle: if every photo was already selected the selection ends up empty,
		// otherwise it becomes 0 to size−1. It needs photos to be set, since the loop reads
		// mPhotos.size().
		boolean isAllSelected = isAllSelected();

		mSelectedIndexes.clear();

		if (isAllSelected)
		{
			return;
		}

		for( int i = 0; i < mPhotos.size(); i++ )
		{
			mSelectedIndexes.add( i );
		}
	}
	
	public void setAlbumCallback( AlbumActionsCallback uiCallback )
	{
		mAlbumCallback = uiCallback;
	}

	public void setPhotoSelector( ActionGridView.PhotoSelector photoSelector )
	{
		mPhotoSelector = photoSelector;
	}

	public void setPhotos( List<AnnotatedQuad> photos )
	{
		mPhotos = photos;
		// Old indexes would point at the wrong entries in the new list.
		mSelectedIndexes.clear();
	}

	public void setSelectMode( boolean selectMode, boolean clear )
	{
		isSelectMode = selectMode;
		if( clear )
		{
			mSelectedIndexes.clear();
		}
	}
	
	private final View.OnClickListener mOpenClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( final View v )
		{
			// Ignores taps for one second after a photo opens; the flag is static, so this holds
			// across all adapters.
			if(justOpened)
				return;
			
			justOpened = true;
			clickTime = System.currentTimeMillis();
			
			v.postDelayed( new Runnable() {
				@Override
				public void run()
				{
					justOpened = false;
				}
			}, 1000 );

			final GridView.ThumbView thumb = (GridView.ThumbView)v;
			final GridView gridViewParent = thumb.getGridView();
			if (gridViewParent == null)
			{
				return;
			}
			
			
			final int position = gridViewParent.getPositionForView( (GridView.ItemView)v );
			
			// A thumbnail with no bitmap is treated as an incomplete upload, and a message is
			// shown instead of opening the photo.
			if(thumb.getDrawableView().getBitmap()==null){
				PopupMessageDialogFragment.show( mActivity.getSupportFragmentManager(), "main/photo_sync",
						StringsLocalizer.Localize( "Missing photos?" ),
						StringsLocalizer.Localize(  "It seems like the photo did not upload completely. Please try again or contact us at support@dordanor.com for help." ),
						null, StringsLocalizer.Localize( "Close" ), null );

				return;
			}
			
			if ( Application.get().isMiniApp() && AccountView.checkLocks( AccountView.LockType.VIEW_ALBUM) )
			{
				// The retry runnable calls this same onClick again with the original view.
				AccountView.showLockedFeaturePopup( mActivity, BenefitsScreen.ORIGIN_STRINGS.VIEWALBUM, new Runnable(){
					@Override
					public void run()
					{
						onClick(v);
					}
				});
				return;
			}

			RectF rect = new RectF();
			// Fills rect with the cell's on-screen bounds, which are passed to the photo activity
			// as "gridRect".
			gridViewParent.getScreenRectForPosition(position, rect);

			Intent intent = new Intent( mActivity, Application.get().getSinglePhotoActivity());

			// The activity gets the short names of all photos plus the tapped index, not just the
			// one photo.
			List<String> fileList = mPhotos.stream().map( S -> S.getExtractedFileShortName() ).collect( Collectors.toCollection( ArrayList<String>::new ) );

			intent.putStringArrayListExtra( "com.dordanor.fileList", (ArrayList<String>) fileList );
            intent.putExtra("com.dordanor.AlbumFile", mPhotos.get(position).getAlbumFile());
			intent.putExtra("com.dordanor.imageIndex", position);
			intent.putExtra("com.dordanor.gridRect", rect);

			intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );

			mActivity.startActivity( intent );
		}
	};
	
	private final View.OnClickListener mSelectClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			final BaseMultiSelectController.ThumbView thumb = (BaseMultiSelectController.ThumbView)v;

			final boolean selected = !thumb.isSelected();
			thumb.setSelected( selected,true );
			final int position = thumb.getPosition();

			if( selected )
			{
				mSelectedIndexes.add( position );
			}
			else
			{
				// The cast makes this List.remove(Object), which removes the value; remove(int)
				// would remove by list index instead.
				mSelectedIndexes.remove( (Integer)position );
			}
			
			if (mPhotoSelector != null)
			{
				mPhotoSelector.onSelectionChanged();
			}
		}
	};
	
	private final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick( final View v )
		{
			final BaseMultiSelectController.ThumbView thumb = (BaseMultiSelectController.ThumbView)v;
			
			final int position = thumb.getPosition();
			
			// The pressed photo is recorded as selected before the callback runs. Returning true
			// consumes the long press, so no click follows it.
			mSelectedIndexes.add( position );
			if (mAlbumCallback != null)
			{
				mAlbumCallback.onLongPressToSelect();
			}
			
			return true;
		}
	};

	/**
	 * Tile with a centered icon above a label and a lock badge in the top-right corner; subclasses
	 * decide whether the badge shows.
	 */
	public static class ButtonItem extends GridView.ItemView
	{
		private final TextView              mTextView   = new TextView( getContext() );
		private final DrawableView			mIconView;
		protected final ImageView 				mBadgeView;

		public ButtonItem( Context context, String icon, String text )
		{
			super( context );

			final String localizedText = StringsLocalizer.localize( text );
			mTextView.setText( StyleGuide.formatString(localizedText, "s", StyleGuide.COLOR.PRIMARY) );
			mTextView.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );
			mTextView.setGravity( Gravity.CENTER );

			mIconView = new DrawableView( getContext() );
			mIconView.setDrawable( IconFactory.getIconDrawable( icon, StyleGuide.COLOR.PRIMARY ) );

			addView( mTextView );
			addView( mIconView );

			mBadgeView = new ImageView( getContext() );
			mBadgeView.setImageDrawable( IconFactory.getIconDrawable( "action/lock_big" ) );
			mBadgeView.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
			addView(mBadgeView);

			setBackground( BorderDrawable.create( context, StyleGuide.COLOR.BACKGROUND_LIGHT, StyleGuide.COLOR.SEPARATOR, 15 ) );
		}

		@Override
		protected void onLayout( boolean changed, int left, int top, int right, int bottom )
		{
			final int textPadding = UIUtils.dpToPxi( 3, getContext() );

			// Total height of the icon-plus-label block, including 3 dp padding on both ends, used
			// to center the block vertically.
			int height = mTextView.getMeasuredHeight();

			if( mIconView.getDrawable() != null )
			{
				height += mIconView.getDrawable().getIntrinsicHeight();
			}

			height += textPadding * 2;

			if( mIconView.getDrawable() != null )
			{
				// The icon's top sits at (height − block)/2 and the label's bottom at (height +
				// block)/2, so the two paddings end up between them. Example: cell 300, label 40,
				// icon 60, padding 6 px gives block 112, icon 94–154, label 166–206.
				mIconView.layout( (getWidth() - mIconView.getDrawable().getIntrinsicWidth()) / 2,
						((getHeight() - height) / 2),
						(getWidth() + mIconView.getDrawable().getIntrinsicWidth()) / 2,
						((getHeight() - height) / 2) + mIconView.getDrawable().getIntrinsicHeight() );
			}

			mTextView.layout( (getWidth() - mTextView.getMeasuredWidth()) / 2,
					(getHeight() + height) / 2 - mTextView.getMeasuredHeight(),
					(getWidth() + mTextView.getMeasuredWidth()) / 2,
					(getHeight() + height) / 2 );

			if (mBadgeView.getDrawable() != null)
			{
				// The badge fills the top-right third of the tile in each direction.
				mBadgeView.layout( getWidth() * 2 / 3, 0, getWidth(), getHeight() / 3);
			}
		}

		@Override
		protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
		{
			super.onMeasure( widthMeasureSpec, heightMeasureSpec );

			mTextView.measure( View.MeasureSpec.makeMeasureSpec( widthMeasureSpec - UIUtils.dpToPxi( 5, getContext() ), View.MeasureSpec.AT_MOST ),
					View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ) );

			mIconView.measure( View.MeasureSpec.makeMeasureSpec( widthMeasureSpec, View.MeasureSpec.UNSPECIFIED ),
					View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ) );
			
			// The badge is measured as a square one third of the tile's measured width, matching
			// its layout area.
			mBadgeView.measure( MeasureSpec.makeMeasureSpec( getMeasuredWidth() / 3, MeasureSpec.EXACTLY ),
					MeasureSpec.makeMeasureSpec( getMeasuredWidth() / 3, MeasureSpec.EXACTLY ) );
		}
	}
	
	public static final class CameraItem extends ButtonItem
	{
		public CameraItem( Context context, String icon, String text )
		{
			super( context, icon, text );
		}
		
		public void updateBadge()
		{
			// Called on every bind, so a reused add tile always has its lock badge hidden.
			mBadgeView.setVisibility( ImageView.INVISIBLE );
		}
	}
	
	public static final class ViewOnPCItem extends ButtonItem
	{
		public ViewOnPCItem( Context context, String icon, String text )
		{
			super( context, icon, text );
			// The badge is hidden once at construction, because this tile is never rebound through
			// updateBadge.
			mBadgeView.setVisibility( ImageView.INVISIBLE );
		}
	}
}
