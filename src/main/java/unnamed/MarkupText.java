/*
 * Holds a text plus a flag marking it as markup. Equality and hashing cover both fields, and
 * toString returns the text unchanged unless the flag is set, in which case MarkupWriter renders
 * it into a fresh builder.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * A text value that can be marked as markup; when it is, toString() writes it
 * out through MarkupWriter.
 */
public final class MarkupText extends JsonElement
{
	public final boolean isMarkup;
	public final String text;

	public MarkupText(String text, boolean isMarkup)
	{
		// getClass throws NullPointerException when text is null, so a null text is rejected
		// before any field is set.
		text.getClass();

		this.isMarkup = isMarkup;
		this.text = text.toString();
	}

	@Override
	public final String getText()
	{
		return text;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || MarkupText.class != obj.getClass())
		{
			return false;
		}

		MarkupText that = (MarkupText)obj;
		return this.isMarkup == that.isMarkup && Intrinsics.areEqual(this.text, that.text);
	}

	@Override
	public final int hashCode()
	{
		int result = Boolean.valueOf(isMarkup).hashCode();
		result = 31 * result + text.hashCode();
		return result;
	}

	@Override
	public final String toString()
	{
		if (!isMarkup)
		{
			return text;
		}
		StringBuilder b = new StringBuilder();
		MarkupWriter.write(text, b);
		return b.toString();
	}
}
