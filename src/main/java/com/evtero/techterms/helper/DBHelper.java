/*
 * Opens a prebuilt SQLite database packaged with the app through SQLiteAssetHelper and serves
 * entries from its Glossary table. getInstance must run first: it creates the single helper, opens
 * the database into the static db field and loads every ID/Term pair into the static terms list,
 * sorted. The lookups then query that same connection for one row. They pass the Link and
 * Definition columns through decode, because those columns hold Base64 text.
 */
package com.evtero.techterms.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.evtero.techterms.core.IndexedTerm;
import com.evtero.techterms.core.Term;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class DBHelper extends SQLiteAssetHelper {

    private static final String DB_NAME = "ttd-2024-09-27.db";
    private static final int SCHEMA_VERSION = 1;
    /**
     * Assigned only inside getInstance; if opening the database throws there, it stays null for
     * every query method.
     */
    private static SQLiteDatabase db;
    private static DBHelper instance = null;
    /**
     * Id/title index of every row, filled once; the alphabetical list and the random pick both
     * read it.
     */
    private static ArrayList<IndexedTerm> terms = new ArrayList<>();

    public SQLiteDatabase getDb() {
        return db;
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
            // Any exception while opening or reading is swallowed, so the instance is still
            // returned with whatever terms were added before the failure.
            try {
                db = instance.getReadableDatabase();
                Cursor c = db.rawQuery("SELECT ID, Term FROM Glossary", null);
                if (c.moveToFirst()) {
                    do {
                        IndexedTerm t = new IndexedTerm();
                        // The ID column is read as text and parsed; a non-numeric value throws and
                        // ends loading through the catch below.
                        t.setId(Integer.parseInt(c.getString(0)));
                        t.setTitle(c.getString(1));
                        terms.add(t);
                    } while (c.moveToNext());
                }
                c.close();
                Collections.sort(terms);
            }
            catch (Exception ex) {
            }
        }
        return instance;
    }

    private DBHelper(Context context) {
        super(context, DB_NAME, null, SCHEMA_VERSION);
    }

    /**
     * Returns the shared list itself, so changes made by a caller are seen by every later caller
     * and by getRandomIndexedTerm.
     */
    public ArrayList<IndexedTerm> getAlphabeticalTerms() {
        return terms;
    }

    /**
     * Fetches only the columns the index lacks, taking id and title from the argument; returns
     * null when no row has that ID.
     */
    public Term getTermForIndexedTerm(IndexedTerm it) {
        Term t = null;
        Cursor c = db.rawQuery("SELECT Link, Definition from Glossary WHERE ID=" + it.getId(), null);
        if (c.moveToFirst()) {
            t = new Term();
            t.setId(it.getId());
            t.setTitle("" + it.getTitle());
            t.setLink(decode(c.getString(0)));
            t.setDefinition(decode(c.getString(1)));
        }
        c.close();
        return t;
    }

    public Term getDailyTerm() {

        // One term ID per day of the year.
        int[] termIds = new int[]{1592, 709, 1410, 1306, 1570, 717, 1543, 1185, 1259, 1317, 523, 605, 1599, 996, 184,
                1582, 1520, 1482, 663, 528, 1559, 1574, 1586, 1573, 255, 694, 1591, 744, 274, 661, 364,
                448, 742, 529, 1382, 165, 480, 1608, 190, 356, 1610, 921, 358, 325,
                1469, 796, 181, 1244, 457, 714, 1532, 186, 539, 495, 1595, 582, 33,
                644, 638, 351, 329, 293, 251, 452, 176, 756, 1503, 1501, 1588, 1242,
                727, 1569, 1428, 1290, 1468, 42, 622, 1526, 1554, 44, 300, 407, 217,
                758, 204, 444, 536, 521, 354, 846, 1291, 1589, 653, 221, 1539, 53,
                166, 752, 1580, 1581, 1557, 422, 613, 658, 1303, 1260, 1604, 385, 406,
                753, 1466, 1502, 1266, 1547, 1546, 751, 1612, 324, 215, 267, 540, 1219,
                599, 369, 1341, 1566, 980, 67, 624, 69, 199, 70, 487, 713,
                74, 595, 983, 202, 75, 1246, 1464, 630, 608, 79, 1457, 1579,
                81, 183, 1308, 1528, 1593, 1505, 1459, 85, 525, 524, 1530, 428, 607,
                1598, 172, 942, 1471, 648, 712, 1479, 1277, 1474, 1544, 89, 1458, 542,
                1519, 91, 1534, 517, 211, 715, 93, 1538, 946, 167, 1590, 1321, 493, 1387,
                368, 1606, 95, 664, 1562, 97, 1326, 98, 1282, 427, 1594, 1397, 250, 1380,
                1509, 1571, 100, 380, 101, 325, 1523, 755, 103, 270, 672, 442, 800, 105, 106,
                1224, 1540, 1449, 481, 1521, 1605, 393, 1492, 1572, 107, 554, 1531, 108, 109, 1578, 371,
                110, 219, 260, 597, 111, 678, 1289, 1254, 486, 773, 346, 114, 430,
                1613, 1597, 205, 1497, 1545, 224, 70, 1335, 1313, 1303, 275, 299, 103,
                1354, 1502, 743, 1428, 1290, 1538, 82, 1246, 248, 1382, 846, 1465, 172,
                1298, 1215, 1577, 124, 125, 209, 1427, 276, 617, 728, 320, 1313, 1548, 1431,
                619, 463, 277, 1583, 127, 1487, 263, 129, 424, 1213, 182, 604, 207, 1564,
                583, 350, 563, 1236, 311, 614, 628, 507, 740, 573, 543, 175, 1567, 275,
                609, 1537, 1527, 1294, 353, 349, 137, 439, 1600, 138, 1587, 139, 185, 610,
                180, 259, 961, 141, 660, 1488, 1309, 316, 191, 412, 1270, 201, 1432, 1563, 716,
                1436, 598, 482, 416, 225, 550, 1348, 1268, 498, 438, 151, 152, 1603, 418, 706,
                652, 445, 526, 278, 1485, 281, 348, 446, 117, 160 };

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // The first day of the year reads termIds[0], and the 32nd day reads termIds[31].
        int todayNum = cal.get(Calendar.DAY_OF_YEAR) - 1;  // Day of year, offset by one.
        int termId = termIds[todayNum];

        Term t = null;
        try {
            Cursor c = db.rawQuery("SELECT ID, Term, Definition, Link FROM Glossary WHERE ID="+termId, null);
            // When no row matches, getInt below throws, and the catch hands back the Term created
            // just before it, with every field unset.
            c.moveToFirst();
            t = new Term();
            t.setId(c.getInt(0));
            t.setTitle(c.getString(1));
            t.setDefinition(decode(c.getString(2)));
            t.setLink(decode(c.getString(3)));
            c.close();
        }
        catch (Exception ex) { }
        return t;
    }

    public Term getTermByLink(String link) {

        Term t = null;
        // The argument is encoded to match the stored Base64 form; Base64.DEFAULT ends its output
        // with a newline, so the stored text must carry the same form. Returns null when nothing
        // matches.
        Cursor c = db.rawQuery("SELECT ID, Term, Link, Definition from Glossary WHERE Link='" + encode(link) + "'", null);
        if (c.moveToFirst()) {
            t = new Term();
            t.setId(c.getInt(0));
            t.setTitle(c.getString(1));
            t.setLink(decode(c.getString(2)));
            t.setDefinition(decode(c.getString(3)));
        }
        c.close();
        return t;
    }

    public IndexedTerm getRandomIndexedTerm() {
        return terms.get(getRandomIndex());
    }

    /**
     * Math.random is in [0,1), so the truncated product lies in 0..size-1; 1000 terms and 0.4567
     * give 456. An empty list makes get(0) throw IndexOutOfBoundsException.
     */
    private int getRandomIndex() {
        return (int)(terms.size() * Math.random());
    }

    /**
     * Bytes are converted with the platform default charset in both directions; a null argument
     * throws NullPointerException.
     */
    public static String decode(String s) {
        return new String(Base64.decode(s.getBytes(), Base64.DEFAULT));
    }

    public static String encode(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

}
