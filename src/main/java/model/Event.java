package model;

/**
 * An event as the events URL returns it; Gson fills the fields by name.
 */
public class Event {
    /**
     * There are no setters or constructor: Gson sets these fields by reflection, so each field
     * name must match its JSON key.
     */
    private String id;
    private String mnemonic;
    private String event;
    private String date;
    private String title;

    public String getId() {
        return id;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public String getEvent() {
        return event;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }
}
