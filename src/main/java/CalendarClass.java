/**
 * Plain data holder with nineteen package-private String fields and a boolean, recurringEvent,
 * that starts false; it has no methods.
 */
public class CalendarClass {

	String status;
	String created;
	String updated;
	String summary;
	String startDate;
	String endDate;
	String startTimeZone;
	String endTimeZone;
	String description;
	String sequence;
	String transparency;
	String visibility;
	String location;
	String uid;
	String minute;
	String organizer;
	String url;
	String recurrenceRule;
	String recurringEventID;

	boolean recurringEvent = false;

}
