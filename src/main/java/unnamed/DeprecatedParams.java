/*
 * Keeps a process-wide record of deprecated events and of deprecated parameters per event, parsed
 * from the eventRestrictions JSON in the app settings. It also drops logged events whose name is
 * in the deprecated set. loadDeprecatedEvents fills the two static collections, filterDeprecated
 * reads the event set, and the enabled flag gates filtering. Both methods skip their work when
 * their class or instance is listed in SafeGuard.failedObjects. filterDeprecated reports any
 * Throwable to SafeGuard, while loadDeprecatedEvents silently drops Exceptions and reports other
 * Throwables.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeprecatedParams
{
	/**
	 * Holds one DeprecatedParamFilter per restricted event that is not deprecated as a whole.
	 */
	public static final ArrayList deprecatedParams;
	/**
	 * Names of events to remove entirely. Unlike deprecatedParams, this set is not cleared when
	 * settings are loaded again, so names from earlier loads remain.
	 */
	public static final HashSet deprecatedEvents;
	/**
	 * Filtering runs only while this is true. It starts false, and nothing in this class sets it.
	 */
	public static boolean enabled;
	public static final DeprecatedParams INSTANCE;
	public static final void filterDeprecated(ArrayList arrayList)
	{
		// Once the class itself is marked as failed, the call does nothing.
		if(!(SafeGuard.failedObjects.contains(DeprecatedParams.class)))
		{
			try
			{
				arrayList.getClass();
				boolean isEnabled = DeprecatedParams.enabled;
				if(!isEnabled)
				{
					return;
				}

				// Removal goes through the iterator so the list can change while it is walked.
				// Example: events named a, b, a with a deprecated leave only b.
				Iterator iterator = arrayList.iterator();
				while(true)

				{
					if(!(iterator.hasNext()))
					{
						break;
					}

					Object next = iterator.next();

					LoggedEvent event = (LoggedEvent)next;
					HashSet events = DeprecatedParams.deprecatedEvents;
					String eventName = event.eventName;
					if(events.contains(eventName))
					{
						iterator.remove();
					}

				}

				return;
			}

		

			catch(final Throwable throwable)
			{
				SafeGuard.report(throwable,DeprecatedParams.class);

			}

		}

		
	}
	/**
	 * Synchronized so that two loads cannot interleave their clear and add steps on the shared
	 * collections.
	 */
	public final synchronized void loadDeprecatedEvents()
	{
		boolean isCrashing =false;
		if(!(SafeGuard.failedObjects.contains(this)))
		{
			try
			{
				SettingsRegistry registry = SettingsRegistry.INSTANCE;
				// Settings are queried for the app key with the flag false. Missing settings, a
				// null restrictions string or an empty one leave both collections untouched.
				AppSettings appSettings = SettingsRegistry.queryAppSettings(SdkConfig.getAppKey(),isCrashing);
				if(appSettings != null)
				{
					String k = appSettings.eventRestrictions;
					if(k != null)
					{
						int length = k.length();
						if(length <= 0)
						{
							return;
						}
						JSONObject json2 = new JSONObject(k);
						ArrayList params = DeprecatedParams.deprecatedParams;
						// The parameter list is rebuilt from scratch on each load.
						params.clear();
						Iterator keys = json2.keys();
						while(true)
						{
							if(keys.hasNext())
							{
								Object obj = keys.next();
								// Each top-level key is an event name mapped to an object.
								// getJSONObject throws JSONException when the value is not an
								// object, and the Exception handler swallows it, which ends the
								// load at that key.
								JSONObject json = json2.getJSONObject((String)obj);
								if(json == null)
								{
									continue;
								}

								boolean isDeprecatedEvent =

							json.optBoolean("is_deprecated_event");
								// A fully deprecated event goes only into the event set and gets
								// no parameter filter.
								if(isDeprecatedEvent == true)
								{
									HashSet events = DeprecatedParams.deprecatedEvents;

									obj = (String)obj;
									events.add(obj);
									continue;
								}

								JSONArray jsonArray = 
								
								json.optJSONArray("deprecated_param");
								obj = (String)obj;
								ArrayList  arrayList3 = new ArrayList();
								DeprecatedParamFilter filter = new DeprecatedParamFilter();

								filter.eventName = (String)obj;
								filter.deprecatedParams = arrayList3;
								// Without a deprecated_param array, the filter keeps an empty
								// list, so the event is still listed but with no parameters.
								if(jsonArray != null)
								{
									filter.deprecatedParams = JsonUtils.toStringList(jsonArray);
								}

								params.add(filter);
								continue;
							}
							return;
						}
					}

				}

				return;
			}

			catch(Exception ignored)
			{

			}

			catch(Throwable throwable)
			{
				SafeGuard.report(throwable,this);
				return;
			}
		}
	}

	static
	{
		INSTANCE = new DeprecatedParams();
		deprecatedEvents = new HashSet();


	deprecatedParams = new ArrayList();
	}
}
