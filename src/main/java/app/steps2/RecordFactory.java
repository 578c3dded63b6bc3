/*
 * Picks which record subtype to build, from JSON or from the 32-byte binary form. Plain
 * StepRecord, SummaryRecord and TimedRecord each handle their own fields once chosen here.
 */
package app.steps2;

import java.nio.ByteBuffer;

import org.json.JSONObject;

import app.lifecycle.TextDecoder;

// factory for step records
public class RecordFactory {
    // parse a regular or a status record
    public static StepRecord parseRecord(JSONObject json) {
        // A missing field gives -1, which matches neither branch and yields null, as does any
        // negative value other than -10.
        int i = json.optInt(TextDecoder.decode("G28Bcg==", "testflag"), -1);

        if (i >= 0) {
            // regular step record
            return new StepRecord(json);
        } else if (i == -10) {
            // status record
            return SummaryRecord.fromJson(json);
        }
        return null;
    }

    public static TimedRecord parseTimedRecord(JSONObject json) {
        int value = json.optInt(TextDecoder.decode("B18dbhZleA==", "testflag"));
        // Values from -99 to 99 give null, and so does a missing field, which reads as 0. Example:
        // 99 gives null and 100 is parsed.
        if (value < 100 && value > -100) {
            return null;
        }
        return TimedRecord.fromJson(json);
    }

    public static StepRecord readRecord(ByteBuffer buffer) {
        try {
            // Peeks at the first int and rewinds, so the chosen reader sees the record from its
            // start. The summary bit is tested first, so a value with both 0x100 and 0x200 set
            // goes to SummaryRecord.
            buffer.mark();
            int tagged = buffer.getInt();
            buffer.reset();
            if ((tagged & StepRecord.STATUS_SUMMARY) != 0) {
                return SummaryRecord.fromBufferSummary(buffer);
            } else if ((tagged & 0x200) != 0) {
                return TimedRecord.fromBuffer2(buffer);
            } else {
                return StepRecord.fromBuffer(buffer);
            }
        } catch (Exception e) {
            // Any read error, such as too few bytes left, gives null.
            e.printStackTrace();
            return null;
        }
    }
}
