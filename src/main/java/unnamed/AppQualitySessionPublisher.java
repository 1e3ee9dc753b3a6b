/*
 * Sends a session record through a transport fetched from the factory on every call: the transport
 * registers a fixed session event name with JSON encoding and an AppQualityEventEncoder, then
 * sends the record at DEFAULT priority with ErrorCallback(14) as the completion handler.
 */
package unnamed;

public final class AppQualitySessionPublisher {
	public final TransportFactoryProvider transportFactory;

	public AppQualitySessionPublisher(final TransportFactoryProvider transportFactory) {
		// A null factory throws NullPointerException here, at construction, rather than at the
		// first publish.
		if (transportFactory == null) {
			throw null;
		}
		this.transportFactory = transportFactory;
	}

	public final void publishSession(final SessionRecord sessionInfo) {
		final TransportRegistry transport = (TransportRegistry)this.transportFactory.get();
		final JsonEncoding encoding = new JsonEncoding("json");
		final AppQualityEventEncoder appQualityEventEncoder = new AppQualityEventEncoder(19, this);
		final TransportBuilder transport2 = (TransportBuilder)transport;
		transport2.register("FIREBASE_APPQUALITY_SESSION", encoding, appQualityEventEncoder).send(new EventRecord(sessionInfo, EventPriority.DEFAULT, null), new ErrorCallback(14));
	}
}
