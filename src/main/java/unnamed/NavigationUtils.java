/*
 * Holds static helpers for navigation destinations and event logging. addDestination builds a
 * DestinationBuilder from a route, arguments and four transitions, and adds it to the module's
 * destinations; the bits of i pick defaults for omitted parameters. recordValue and recordValues
 * are synchronized on the class and do nothing when the class is listed in
 * CrashReporter.disabledClasses. Otherwise they gather values into one EventBatch and submit it,
 * and any Throwable is passed to CrashReporter.report instead of propagating.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class NavigationUtils {
    public static void addDestination(SerializerRegistry2 serializersModule, String route, List arguments, ContentFunction enterTransition, ContentFunction exitTransition, ContentFunction popEnterTransition, ContentFunction popExitTransition, ComposableContent content, int i) {
        Iterable emptyList = EmptyCollections.EMPTY_LIST;
        // Bit 2 selects the empty list instead of arguments. For example, i = 0x22 uses no
        // arguments and sets popEnter to enter, which stays enterTransition because bit 8 is
        // clear.
        Iterable list = (i & 2) != 0 ? emptyList : arguments;
        Object staleLink = null;
        ContentFunction enter = (i & 8) != 0 ? null : enterTransition;
        ContentFunction exit = (i & 0x10) != 0 ? null : exitTransition;
        // The pop defaults copy the already resolved enter and exit, so i = 0x28 leaves popEnter
        // null rather than enterTransition.
        ContentFunction popEnter = (i & 0x20) != 0 ? enter : popEnterTransition;
        ContentFunction popExit = (i & 0x40) != 0 ? exit : popExitTransition;
        Registry2 registry2 = serializersModule.owner;
        registry2.getClass();
        // The navigator is looked up in the owner registry, keyed by the Kotlin class of
        // NavigatorCache.
        NavigatorCache navigator = (NavigatorCache) registry2.get(ClassReferences.getOrCreateKotlinClass(NavigatorCache.class));
        DestinationBuilder builder = new DestinationBuilder(navigator, content);
        // An empty route skips the deep link and route update
        routeSetup:
        {
            // A null route adds no deep link but still runs the stale-link removal below and
            // stores null as the route.
            if (route == null) {
                builder.id = 0;
            } else {
                if (StringSplitter.isEmpty(route)) {
                    ArgChecker.warn("Cannot have an empty route");
                    break routeSetup;
                }
                StringBuilder uriBuilder = new StringBuilder("android-app://androidx.navigation/");
                uriBuilder.append(route);
                String uri = uriBuilder.toString();
                // The id is the hash of the full URI, so the same route always gives the same id.
                builder.id = uri.hashCode();
                builder.addDeepLink(new DeepLink(uri));
            }
            // Drop the deep link that belongs to the previous route
            Iterator it = builder.deepLinks.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next = it.next();
                DeepLink deepLink = (DeepLink) next;
                StringBuilder innerBuilder = new StringBuilder();
                String currentUri = "";
                String currentRoute = builder.route;
                if (currentRoute != null) {
                    innerBuilder.append("android-app://androidx.navigation/");
                    innerBuilder.append(currentRoute);
                    currentUri = innerBuilder.toString();
                }
                if (deepLink.uri.equals(currentUri)) {
                    staleLink = next;
                    break;
                }
            }
            // The route is assigned only after the search, because the loop compares each link
            // against the previous value of builder.route.
            CollectionUtils.ensureMutable(builder.deepLinks);
            builder.deepLinks.remove(staleLink);
            builder.route = route;
        }

        for (Object item : list) {
            NamedArgument pair = (NamedArgument) item;
            String name = pair.name;
            DestinationArgument argument = pair.argument;
            builder.arguments.put(name, argument);
        }

        // This overload passes no deep links of its own
        for (DeepLink deepLink : (Iterable<DeepLink>) emptyList) {
            builder.addDeepLink(deepLink);
        }

        // The transitions are stored after their defaults have been resolved above.
        builder.enterTransition = enter;
        builder.exitTransition = exit;
        builder.popEnterTransition = popEnter;
        builder.popExitTransition = popExit;

        // The builder is registered only after all of its fields are set.
        serializersModule.destinations.add(builder);
    }
    public final static AbsoluteBias negativeOneSpec = new AbsoluteBias(-1.0f);
    public final static AbsoluteBias positiveOneSpec = new AbsoluteBias(1.0f);
    public final static SpecRelative negativeOneDp = new SpecRelative(-1.0f);
    public final static SpecRelative positiveOneDp = new SpecRelative(1.0f);
    public synchronized static final void recordValue(EventKey key, EventValue value) {
        if (CrashReporter.disabledClasses.contains(NavigationUtils.class)) {
            return;
        }
        try {
            EventBatch logBatch = EventStore.newBatch();
            logBatch.add(key, value.get());

            EventStore.submit(logBatch);
        } catch (Throwable th) {
            CrashReporter.report(th, NavigationUtils.class);
        }
    }

    public final static synchronized void recordValues(EventSet events) {
        if (CrashReporter.disabledClasses.contains(NavigationUtils.class)) {
            return;
        }
        try {
            events.getClass();
            EventBatch logBatch = EventStore.newBatch();

            for (EventKey key : (Set<EventKey>) events.keys()) {
                EventValue originalValue = null;
                // The lock on events is held for one lookup at a time, not for the whole loop.
                synchronized (events) {
                    key.getClass();
                    originalValue = (EventValue) events.values.get(key);
                }

                // A listed key without a value throws, and the catch below reports it, so that
                // batch is never submitted and none of its events are recorded.
                if (originalValue == null) {
                    throw new IllegalStateException("Required value was null.");
                }

                logBatch.add(key, originalValue.get());
            }

            EventStore.submit(logBatch);
        } catch (Throwable th) {
            CrashReporter.report(th, NavigationUtils.class);
        }
    }
}
