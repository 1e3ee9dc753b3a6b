/*
 * Two event categories with no fields or behavior of their own.
 */
package unnamed;

public enum AppEventType {
	MOBILE_INSTALL_EVENT,
	CUSTOM_APP_EVENTS
}
