/*
 * Holds one event's details as public strings, each null until something assigns it.
 */
package unnamed;

/**
 * An event found by {@link EventSearch}.
 */
public final class LocalEvent {
	public String title;
	public String description;
	public String startDate;
	public String endDate;
	public String startTime;
	public String endTime;
	public String venue;
	public String address;
	public String city;
	public String postalCode;
	public String url;
}
