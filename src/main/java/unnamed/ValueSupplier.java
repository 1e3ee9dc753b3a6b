/*
 * Supplies one of three values on each get call, chosen by the type code given with two untyped
 * arguments. Code 0 builds a component through its factory from the sorted dependency sets and the
 * registry. Code 1 creates a NamedStorage for a context and a name. Any other code builds a
 * DataCollectionConfig for an app. Nothing is cached, so each call creates a new object.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ValueSupplier implements ObjectProvider
{
	public final int type;
	public final Object first;
	public final Object second;
	
	public ValueSupplier(int type,Object obj,Object obj2)
	{
		this.type = type;
		this.first = obj;
		this.second = obj2;
	}

	@Override
	public final Object get() {
		// Data collection is enabled by default when neither the preferences nor the manifest
		// metadata give a value.
		boolean enabled = true;
		Object second = this.second;
		Object first = this.first;
		switch(type)
		{
			case 0:
			{
				ComponentRegistry registry = (ComponentRegistry) first;
				ComponentSpec spec = (ComponentSpec) second;
				ComponentFactory factory = spec.factory;
				SyncStore requestBuilder = new SyncStore();
				HashSet hashSet = new HashSet();
				HashSet hashSet2 = new HashSet();
				HashSet hashSet3 = new HashSet();
				HashSet hashSet4 = new HashSet();
				HashSet hashSet5 = new HashSet();
				Set set = spec.dependencies;
				Set set1 = spec.publishedEvents;
				// Sort each dependency by how it is injected and whether it is a set.
				for(Dependency dependency : (Set<Dependency>) set)
				{
					int injection = dependency.injection;
					int kind = dependency.kind;
					QualifiedType target = dependency.target;
					// Sorting rule: injection 0 with kind 2 goes to set types, and other
					// injection-0 entries go to direct types. Injection 2 is deferred whatever the
					// kind. Any other injection becomes a set provider when kind is 2 and a plain
					// provider otherwise.
					if(injection == 0)
					{
						if(kind == 2)
						{
							hashSet5.add(target);
						}

						else
						{
							hashSet.add(target);
						}
						continue;
					}

					if(injection == 2)
					{
						hashSet3.add(target);
					}

					else if(kind == 2)
					{
						hashSet4.add(target);
					}

					else
					{
						hashSet2.add(target);
					}

				}

				// A component that publishes any events also gets the event publisher as a direct
				// dependency.
				if(!set1.isEmpty())
				{
					hashSet.add(QualifiedType.of(EventPublisher.class));
				}
				// The sets are wrapped as unmodifiable views before being handed to the factory.
				requestBuilder.directTypes = Collections.unmodifiableSet(hashSet);
				requestBuilder.providerTypes = Collections.unmodifiableSet(hashSet2);
				requestBuilder.deferredTypes = Collections.unmodifiableSet(hashSet3);
				requestBuilder.setTypes = Collections.unmodifiableSet(hashSet5);
				requestBuilder.setProviderTypes = Collections.unmodifiableSet(hashSet4);
				requestBuilder.registry = registry;
				return factory.create(requestBuilder);
			}

			case 1:
			{
				Context context = (Context)first;
				String s = (String)second;
				return new NamedStorage(context,s);
			}

			default:
			{
				AppInstance app = (AppInstance)first;
				Context context = (Context)second;
				String s = app.getPersistenceKey();
				EventPublisher publisher = (EventPublisher) app.components.get(EventPublisher.class);
				DataCollectionConfig config = new DataCollectionConfig();
				Context storageContext = context.createDeviceProtectedStorageContext();

				// Uses device-protected storage, which Android makes readable before the user
				// unlocks the device. The preferences file name ends with the app's persistence
				// key.
				SharedPreferences sharedPreferences = storageContext.getSharedPreferences("com.google.firebase.common.prefs:".concat(s),0);
				// A stored preference wins over the manifest. The metadata is read only when no
				// preference exists.
				if(sharedPreferences.contains("firebase_data_collection_default_enabled"))
				{
					enabled = sharedPreferences.getBoolean("firebase_data_collection_default_enabled",true);
				}

				else
				{
					// If the package is not found, NameNotFoundException is ignored and enabled
					// keeps its default of true.
					try
					{
						PackageManager packageManager = storageContext.getPackageManager();
						if(packageManager != null)
						{
							// 128 is PackageManager.GET_META_DATA, which is needed for metaData to
							// be filled in.
							ApplicationInfo applicationInfo = packageManager.getApplicationInfo(storageContext.getPackageName(),128);
							if(applicationInfo != null)
							{
								BaseBundle metaData = applicationInfo.metaData;
								if(metaData != null && metaData.containsKey("firebase_data_collection_default_enabled"))
								{
									enabled = applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
								}
							}
						}
					}

					catch(PackageManager.NameNotFoundException ignored)
					{
					}
				}

				config.enabled = enabled;
				return config;
			}
		}
	}
}
