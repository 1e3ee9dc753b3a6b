/*
 * Immutable value of text plus highlighted and dismissable flags, compared on all three fields;
 * equals requires the exact class and treats two null texts as equal.
 */
package unnamed;

import android.text.TextUtils;

public final class StyledText
{
	public final String text;
	public final boolean highlighted;
	public final boolean dismissable;
	
	public StyledText(boolean highlighted, String text, boolean dismissable)
	{
		this.text = text;
		this.highlighted = highlighted;
		this.dismissable = dismissable;
	}
	
	@Override
	public final boolean equals(Object o)
	{
		// self check
		if (this == o)
		{
			return true;
		}
		// null check
		if (o == null)
		{
			return false;
		}
		// type check and cast
		if (o.getClass() != StyledText.class)
		{
			return false;
		}
		StyledText st = (StyledText) o;
		return TextUtils.equals(text, st.text)
				&& highlighted == st.highlighted
				&& dismissable == st.dismissable;
	}
	
	@Override
	public final int hashCode()
	{
		// Booleans use the 1231 and 1237 constants that Boolean.hashCode uses, so equal objects
		// hash equally.
		return (HashUtils.combine(text, 31, 31) + (highlighted ? 1231 : 1237)) * 31
				+ (dismissable ? 1231 : 1237);
	}
}
