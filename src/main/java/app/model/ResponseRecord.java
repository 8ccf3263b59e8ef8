package app.model;

import java.util.LinkedHashMap;

/**
 * One record of a server reply: a flat map of names to string values, kept in the order the
 * server sent them.
 */
public class ResponseRecord extends LinkedHashMap<String, String> {
}
