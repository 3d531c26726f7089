/*
 * SQLite store of purchase rows, each holding purchase data and its signature. getRecords reads
 * every row in _id order and wraps each as a Record that pairs the row ID with a parsed
 * BillingPurchase. delete removes one row by that ID, so a caller can handle each purchase and
 * then delete its row. The file is opened lazily by SQLiteOpenHelper on the first read or write.
 */
package com.pridalio.android.iap.google.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The database in which older versions of the SDK left the purchases they could not verify: the
 * purchase data and its signature per row.
 */
public class LegacyPurchaseDatabase extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "iap_purchases.db";
    static final String TABLE = "purchases";

    public LegacyPurchaseDatabase(@NonNull Context context) {
        // Version 1 with the default cursor factory; onCreate runs when the database file does not
        // exist yet.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes the statement a no-op when the table is already present;
        // AUTOINCREMENT keeps deleted IDs from being reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "purchase_data TEXT NOT NULL, "
                + "data_signature TEXT)");
    }

    /**
     * With the version fixed at 1 this is not reached, and the empty body leaves the schema as
     * created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the stored purchases. A row whose purchase data is not JSON is skipped.
     */
    @NonNull
    public List<Record> getRecords() {
        List<Record> records = new ArrayList<>();
        // Ordering by _id returns rows in insertion order; try-with-resources closes the cursor
        // even if parsing throws something other than JSONException.
        try (Cursor cursor = getReadableDatabase().query(TABLE,
                new String[] {"_id", "purchase_data", "data_signature"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                try {
                    // Column 0 is read as text, so the ID is the decimal form of _id, such as "3",
                    // which delete later binds back as its argument.
                    records.add(new Record(cursor.getString(0),
                            new BillingPurchase(cursor.getString(1), cursor.getString(2))));
                } catch (JSONException e) {
                    // An unreadable row is logged with its ID and skipped but stays in the table,
                    // so every call to getRecords skips it again.
                    IapLog.logError("LegacyPurchaseDatabase", "Unreadable legacy purchase(" + cursor.getString(0) + "): " + e);
                }
            }
        }
        return records;
    }

    public void delete(@NonNull String id) {
        // Deletes by the text ID taken from a Record; an ID that matches no row deletes nothing.
        getWritableDatabase().delete(TABLE, "_id = ?", new String[] {id});
    }

    public static class Record {
        @NonNull
        private final String id;
        @NonNull
        private final BillingPurchase purchase;

        Record(@NonNull String id, @NonNull BillingPurchase purchase) {
            this.id = id;
            this.purchase = purchase;
        }

        @NonNull
        public String getId() {
            return id;
        }

        @NonNull
        public BillingPurchase getPurchase() {
            return purchase;
        }
    }
}
