package calendar;

public class CalendarHelper {
}
