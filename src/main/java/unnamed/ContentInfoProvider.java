/*
 * Exposes a ContentInfo together with its flags, clip data and source type.
 */
package unnamed;

import android.content.ClipData;
import android.view.ContentInfo;

public abstract interface ContentInfoProvider
{
	public abstract ContentInfo getContentInfo();

	public abstract int getFlags2();

	public abstract ClipData getClipData();

	public abstract int getSourceType();
}
