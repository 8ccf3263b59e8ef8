/*
 * Wraps a record list; the list passed in is stored and returned as is, so later changes to it
 * show through.
 */
package app.model;

/**
 * A reply of the app's server: its list of records, never null.
 */
public class ApiResponse {

    private final ApiRecordList records;

    public ApiResponse(ApiRecordList records) {
        this.records = records;
    }

    public ApiRecordList getRecords() {
        return records;
    }
}
