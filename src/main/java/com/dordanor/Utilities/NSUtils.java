/*
 * Converts an org.json object tree into dd-plist NSDictionary and NSArray values. fromJson walks
 * the keys and hands each value to fromValue, which calls fromJson again for nested objects and
 * converts arrays element by element. An exception while converting or storing one key is logged
 * under the tag "dev", and the loop continues with the next key.
 */
package com.dordanor.Utilities;

import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NSUtils
{
	//---------------------------------------------------------------------------
	//--- Private
	//---------------------------------------------------------------------------

	private NSUtils()
	{
	}

	private static Object fromValue(Object value) throws JSONException
	{
		// Strings pass through and every Number becomes a Double, so 3 becomes 3.0. Any other
		// type, such as a boolean or JSONObject.NULL, gives null.
		if (value instanceof String)
		{
			return (String)value;
		}
		else if (value instanceof Number)
		{
			return ((Number)value).doubleValue();
		}
		else if (value instanceof JSONObject)
		{
			return fromJson((JSONObject)value);
		}
		else if (value instanceof JSONArray)
		{
			// Null conversions are dropped, so indices shift: [1, true, 2] becomes a two-element
			// array of 1.0 and 2.0. The NSArray is sized after filtering, so it has no empty
			// slots.
			final JSONArray array = (JSONArray)value;
			final int length = array.length();
			final ArrayList<Object> values = new ArrayList<Object>(length);
			for (int k = 0; k < length; k++)
			{
				final Object converted = fromValue(array.get(k));
				if (converted != null)
				{
					values.add(converted);
				}
			}
			final NSArray nsArray = new NSArray(values.size());
			for (int k = 0; k < values.size(); k++)
			{
				nsArray.setValue(k, values.get(k));
			}
			return nsArray;
		}

		return null;
	}

	//---------------------------------------------------------------------------
	//--- Public
	//---------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	public static NSDictionary fromJson(JSONObject json)
	{
		final NSDictionary dictionary = new NSDictionary();

		final Iterator<String> iterator = json.keys();
		while (iterator.hasNext())
		{
			final String key = iterator.next();

			try
			{
				dictionary.put(key, fromValue(json.get(key)));
			}
			catch (Exception e)
			{
				Log.d("dev", e.toString());
			}
		}

		return dictionary;
	}
}
