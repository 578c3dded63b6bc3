/*
 * Marker record with hour -10 and a timestamp that carries only the pending status. In the binary
 * form it writes pending|STATUS_SUMMARY where StepRecord writes its version, so
 * RecordFactory.readRecord routes it back here. Both writers emit exactly that status, and both
 * readers reject any other status after clearing the summary bit.
 */
package app.steps2;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import app.lifecycle.TextDecoder;

// Status-only record, stored with hour -10 and a timestamp
public class SummaryRecord extends StepRecord {
    public long timestamp;

    private SummaryRecord() {
        super(-10);
    }

    /**
     * Starts at hour -10 through the private constructor.
     */
    public SummaryRecord(long timestamp) {
        this();
        this.timestamp = timestamp;
    }

    public static SummaryRecord fromJson(JSONObject json) {
        try {
            int status = json.getInt(TextDecoder.decode("BWUGcxtvbg==", "testflag"));
            // A status without the summary bit gives null.
            if ((status & STATUS_SUMMARY) == 0) {
                // should not happen
                return null;
            }
            status = status & ~STATUS_SUMMARY;
            // Example: 0x101 clears to 1 and is accepted, while 0x103 clears to 3 and gives null.
            // A missing key raises JSONException, which also gives null.
            if (status == STATUS_PENDING) {
                int hour = json.getInt(TextDecoder.decode("G28Bcg==", "testflag"));
                long timestamp = json.getLong(TextDecoder.decode("AHQVbXA=", "testflag"));
                SummaryRecord newRecord = new SummaryRecord();
                newRecord.hour = hour;
                newRecord.timestamp = timestamp;
                return newRecord;
            } else {
                // something wrong
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    protected static SummaryRecord fromBufferSummary(ByteBuffer buffer) {
        try {
            // Does not check for the summary bit itself, because readRecord already did.
            int status = buffer.getInt();
            status = status & ~STATUS_SUMMARY;
            if (status == STATUS_PENDING) {
                int hour = buffer.getInt();
                long timestamp = buffer.getLong();
                // skip padding
                for (int i = 0; i < 4; i++) {
                    buffer.getInt();
                }
                SummaryRecord newRecord = new SummaryRecord();
                newRecord.hour = hour;
                newRecord.timestamp = timestamp;
                return newRecord;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] toBytes() {
        try {
            // 4 + 4 + 8 bytes plus 16 bytes of padding fill the same 32 bytes as
            // StepRecord.toBytes.
            ByteBuffer writeBuffer = ByteBuffer.allocate(8 * 4);
            writeBuffer.putInt(STATUS_PENDING | STATUS_SUMMARY);
            writeBuffer.putInt(hour);
            writeBuffer.putLong(timestamp);
            // padding
            writeBuffer.putInt(0);
            writeBuffer.putInt(0);
            writeBuffer.putInt(0);
            writeBuffer.putInt(0);
            return writeBuffer.array();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        // Writes an empty object if hour was changed from -10.
        if (hour == -10) {
            try {
                json.put(TextDecoder.decode("G28Bcg==", "testflag"), hour);
                json.put(TextDecoder.decode("BWUGcxtvbg==", "testflag"), STATUS_PENDING | StepRecord.STATUS_SUMMARY);
                json.put(TextDecoder.decode("AHQVbXA=", "testflag"), timestamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }
}
