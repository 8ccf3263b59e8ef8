/*
 * A list of server records with one read that tolerates indexes past the end.
 */
package app.model;

import java.util.ArrayList;

/**
 * The records of a server reply, in the order they were sent.
 */
public class ApiRecordList extends ArrayList<ResponseRecord> {

    /**
     * Past the end of the list an empty record is returned, so callers that read record 0 without
     * a size check see no values instead of failing.
     */
    public ResponseRecord getRecord(int index) {
        // Each miss creates a new empty record. For a list of size 2, getRecord(2) returns one,
        // but getRecord(-1) still reaches get and throws IndexOutOfBoundsException.
        return index < size() ? get(index) : new ResponseRecord();
    }
}
