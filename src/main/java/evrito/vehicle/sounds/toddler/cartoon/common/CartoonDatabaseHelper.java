/*
 * Creates and serves a local SQLite database that holds scores, vehicle items, language codes and
 * item-language links. onCreate builds the four tables and seeds 51 item rows, 10 language rows
 * and 510 link rows. onUpgrade drops tables and reruns onCreate. All work goes through the shared
 * database field, which the two open methods and onCreate set and close() closes. deleteScore,
 * setFavoriteStatus and the three list readers each open the database, run one statement and close
 * it again, copying result rows into new QuizItem objects first; queryScores instead uses whatever
 * handle is already open and returns its cursor to the caller.
 */
package evrito.vehicle.sounds.toddler.cartoon.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import evrito.vehicle.sounds.toddler.cartoon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every query below builds its WHERE clause by concatenating int arguments, so only numbers ever
 * reach the SQL text; the table and column names used in those queries must match the CREATE TABLE
 * statements in onCreate.
 */
public final class CartoonDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Handle shared by every method. Each open call replaces it, onCreate points it at the
     * database being created, and close() closes whatever it refers to. The private insert helpers
     * write through it, so it must be open and writable whenever they run.
     */
    public SQLiteDatabase database;

    public CartoonDatabaseHelper(Context ctx) {
        // Passes the database file name, a null cursor factory (the default) and schema version 1.
        // Nothing is opened here; the first getWritableDatabase or getReadableDatabase call opens
        // the file and runs onCreate or onUpgrade if needed. Raising the version number makes the
        // next open run onUpgrade, which wipes the stored scores and favourites.
        super(ctx, "vehicleSoundsCartoon", null, 1);
    }

    /**
     * Must run before any statement that writes through the field, except inside onCreate, which
     * sets the field itself. The first call on a device with no database file triggers onCreate,
     * so the seeding happens before this assignment completes.
     */
    public void openWritableDatabase() {
        database = this.getWritableDatabase();
    }

    /**
     * SQLiteOpenHelper's getReadableDatabase can also trigger onCreate on first use, so a read can
     * be the call that builds and seeds the database.
     */
    public void openReadableDatabase() {
        database = this.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs inside getWritableDatabase or getReadableDatabase, before that call
        // returns and before the open method stores its result. Without this assignment the insert
        // helpers below would write through a null field on first run, or through an older closed
        // handle.
        this.database = db;
        //create table for scores
        db.execSQL("CREATE TABLE scores(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "score INTEGER not null,"
                + "elapsed_time TEXT    not null,"
                + "difficulty_level INTEGER not null,"
                + "tries INTEGER not null,"
                + "category_id INTEGER not null )");

        //create table for animals
        db.execSQL("CREATE TABLE animals(animal_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "animal_name INTEGER not null ,"
                + "images INTEGER not null ,"
                + "image_thumbnail INTEGER not null ,"
                + "sounds INTEGER not null ,"
                + "favorites_status INTEGER DEFAULT 0,"
                + "speaks INTEGER not null )");

        //create table for languages
        db.execSQL("CREATE TABLE languages(language_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "language_name TEXT not null )");

        //create table for animals_languages
        db.execSQL("CREATE TABLE animals_languages(animals_languages_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, animal_id INTEGER, "
                + "language_id INTEGER, "
                + "language_sound_availability INTEGER, "
                + " FOREIGN KEY (animal_id) REFERENCES animals(animal_id),"
                + " FOREIGN KEY (language_id) REFERENCES languages(language_id))");

        // Each call adds one animals row with no explicit id, so on this freshly created table
        // AUTOINCREMENT hands out animal_id 1, 2, 3 and so on in call order. The first call gets
        // id 1 and the 51st gets id 51. The animals_languages rows below hard-code those ids, so
        // reordering, removing or inserting a call here shifts every link.
        insertAnimal(new QuizItem(R.string.vehicle_1, R.drawable.vehicle_big_001, R.drawable.vehicle_001, R.raw.song001, R.raw.vehicle_001));
        insertAnimal(new QuizItem(R.string.vehicle_2, R.drawable.vehicle_big_002, R.drawable.vehicle_002, R.raw.song002, R.raw.vehicle_002));
        insertAnimal(new QuizItem(R.string.vehicle_3, R.drawable.vehicle_big_003, R.drawable.vehicle_003, R.raw.song003, R.raw.vehicle_003));
        insertAnimal(new QuizItem(R.string.vehicle_4, R.drawable.vehicle_big_004, R.drawable.vehicle_004, R.raw.song004, R.raw.vehicle_004));
        insertAnimal(new QuizItem(R.string.vehicle_5, R.drawable.vehicle_big_005, R.drawable.vehicle_005, R.raw.song005, R.raw.vehicle_005));
        insertAnimal(new QuizItem(R.string.vehicle_6, R.drawable.vehicle_big_006, R.drawable.vehicle_006, R.raw.song006, R.raw.vehicle_006));
        insertAnimal(new QuizItem(R.string.vehicle_7, R.drawable.vehicle_big_007, R.drawable.vehicle_007, R.raw.song007, R.raw.vehicle_007));
        insertAnimal(new QuizItem(R.string.vehicle_8, R.drawable.vehicle_big_008, R.drawable.vehicle_008, R.raw.song008, R.raw.vehicle_008));
        insertAnimal(new QuizItem(R.string.vehicle_9, R.drawable.vehicle_big_009, R.drawable.vehicle_009, R.raw.song009, R.raw.vehicle_009));
        insertAnimal(new QuizItem(R.string.vehicle_10, R.drawable.vehicle_big_010, R.drawable.vehicle_010, R.raw.song010, R.raw.vehicle_010));
        insertAnimal(new QuizItem(R.string.vehicle_11, R.drawable.vehicle_big_011, R.drawable.vehicle_011, R.raw.song011, R.raw.vehicle_011));
        insertAnimal(new QuizItem(R.string.vehicle_12, R.drawable.vehicle_big_012, R.drawable.vehicle_012, R.raw.song012, R.raw.vehicle_012));
        insertAnimal(new QuizItem(R.string.vehicle_13, R.drawable.vehicle_big_013, R.drawable.vehicle_013, R.raw.song013, R.raw.vehicle_013));
        insertAnimal(new QuizItem(R.string.vehicle_14, R.drawable.vehicle_big_014, R.drawable.vehicle_014, R.raw.song014, R.raw.vehicle_014));
        insertAnimal(new QuizItem(R.string.vehicle_15, R.drawable.vehicle_big_015, R.drawable.vehicle_015, R.raw.song015, R.raw.vehicle_015));
        insertAnimal(new QuizItem(R.string.vehicle_16, R.drawable.vehicle_big_016, R.drawable.vehicle_016, R.raw.song016, R.raw.vehicle_016));
        insertAnimal(new QuizItem(R.string.vehicle_17, R.drawable.vehicle_big_017, R.drawable.vehicle_017, R.raw.song017, R.raw.vehicle_017));
        insertAnimal(new QuizItem(R.string.vehicle_18, R.drawable.vehicle_big_018, R.drawable.vehicle_018, R.raw.song018, R.raw.vehicle_018));
        insertAnimal(new QuizItem(R.string.vehicle_19, R.drawable.vehicle_big_019, R.drawable.vehicle_019, R.raw.song019, R.raw.vehicle_019));
        insertAnimal(new QuizItem(R.string.vehicle_20, R.drawable.vehicle_big_020, R.drawable.vehicle_020, R.raw.song020, R.raw.vehicle_020));
        insertAnimal(new QuizItem(R.string.vehicle_21, R.drawable.vehicle_big_021, R.drawable.vehicle_021, R.raw.song021, R.raw.vehicle_021));
        insertAnimal(new QuizItem(R.string.vehicle_22, R.drawable.vehicle_big_022, R.drawable.vehicle_022, R.raw.song022, R.raw.vehicle_022));
        insertAnimal(new QuizItem(R.string.vehicle_23, R.drawable.vehicle_big_023, R.drawable.vehicle_023, R.raw.song023, R.raw.vehicle_023));
        insertAnimal(new QuizItem(R.string.vehicle_24, R.drawable.vehicle_big_024, R.drawable.vehicle_024, R.raw.song024, R.raw.vehicle_024));
        insertAnimal(new QuizItem(R.string.vehicle_25, R.drawable.vehicle_big_025, R.drawable.vehicle_025, R.raw.song025, R.raw.vehicle_025));
        insertAnimal(new QuizItem(R.string.vehicle_26, R.drawable.vehicle_big_026, R.drawable.vehicle_026, R.raw.song026, R.raw.vehicle_026));
        insertAnimal(new QuizItem(R.string.vehicle_27, R.drawable.vehicle_big_027, R.drawable.vehicle_027, R.raw.song027, R.raw.vehicle_027));
        insertAnimal(new QuizItem(R.string.vehicle_28, R.drawable.vehicle_big_028, R.drawable.vehicle_028, R.raw.song028, R.raw.vehicle_028));
        insertAnimal(new QuizItem(R.string.vehicle_29, R.drawable.vehicle_big_029, R.drawable.vehicle_029, R.raw.song029, R.raw.vehicle_029));
        insertAnimal(new QuizItem(R.string.vehicle_30, R.drawable.vehicle_big_030, R.drawable.vehicle_030, R.raw.song030, R.raw.vehicle_030));
        insertAnimal(new QuizItem(R.string.vehicle_31, R.drawable.vehicle_big_031, R.drawable.vehicle_031, R.raw.song031, R.raw.vehicle_031));
        insertAnimal(new QuizItem(R.string.vehicle_32, R.drawable.vehicle_big_032, R.drawable.vehicle_032, R.raw.song032, R.raw.vehicle_032));
        insertAnimal(new QuizItem(R.string.vehicle_33, R.drawable.vehicle_big_033, R.drawable.vehicle_033, R.raw.song033, R.raw.vehicle_033));
        insertAnimal(new QuizItem(R.string.vehicle_34, R.drawable.vehicle_big_034, R.drawable.vehicle_034, R.raw.song034, R.raw.vehicle_034));
        insertAnimal(new QuizItem(R.string.vehicle_35, R.drawable.vehicle_big_035, R.drawable.vehicle_035, R.raw.song035, R.raw.vehicle_035));
        insertAnimal(new QuizItem(R.string.vehicle_36, R.drawable.vehicle_big_036, R.drawable.vehicle_036, R.raw.song036, R.raw.vehicle_036));
        insertAnimal(new QuizItem(R.string.vehicle_37, R.drawable.vehicle_big_037, R.drawable.vehicle_037, R.raw.song037, R.raw.vehicle_037));
        insertAnimal(new QuizItem(R.string.vehicle_38, R.drawable.vehicle_big_038, R.drawable.vehicle_038, R.raw.song038, R.raw.vehicle_038));

        // Continues the same sequence without a gap in ids. The item built from vehicle_39
        // receives animal_id 39, up to vehicle_51 with animal_id 51, the highest id the link rows
        // below refer to.
        insertAnimal(new QuizItem(R.string.vehicle_39, R.drawable.vehicle_big_039, R.drawable.vehicle_039, R.raw.song039, R.raw.vehicle_039));
        insertAnimal(new QuizItem(R.string.vehicle_40, R.drawable.vehicle_big_040, R.drawable.vehicle_040, R.raw.song040, R.raw.vehicle_040));
        insertAnimal(new QuizItem(R.string.vehicle_41, R.drawable.vehicle_big_041, R.drawable.vehicle_041, R.raw.song041, R.raw.vehicle_041));
        insertAnimal(new QuizItem(R.string.vehicle_42, R.drawable.vehicle_big_042, R.drawable.vehicle_042, R.raw.song042, R.raw.vehicle_042));
        insertAnimal(new QuizItem(R.string.vehicle_43, R.drawable.vehicle_big_043, R.drawable.vehicle_043, R.raw.song043, R.raw.vehicle_043));
        insertAnimal(new QuizItem(R.string.vehicle_44, R.drawable.vehicle_big_044, R.drawable.vehicle_044, R.raw.song044, R.raw.vehicle_044));
        insertAnimal(new QuizItem(R.string.vehicle_45, R.drawable.vehicle_big_045, R.drawable.vehicle_045, R.raw.song045, R.raw.vehicle_045));
        insertAnimal(new QuizItem(R.string.vehicle_46, R.drawable.vehicle_big_046, R.drawable.vehicle_046, R.raw.song046, R.raw.vehicle_046));
        insertAnimal(new QuizItem(R.string.vehicle_47, R.drawable.vehicle_big_047, R.drawable.vehicle_047, R.raw.song047, R.raw.vehicle_047));
        insertAnimal(new QuizItem(R.string.vehicle_48, R.drawable.vehicle_big_048, R.drawable.vehicle_048, R.raw.song048, R.raw.vehicle_048));
        insertAnimal(new QuizItem(R.string.vehicle_49, R.drawable.vehicle_big_049, R.drawable.vehicle_049, R.raw.song049, R.raw.vehicle_049));
        insertAnimal(new QuizItem(R.string.vehicle_50, R.drawable.vehicle_big_050, R.drawable.vehicle_050, R.raw.song050, R.raw.vehicle_050));
        insertAnimal(new QuizItem(R.string.vehicle_51, R.drawable.vehicle_big_051, R.drawable.vehicle_051, R.raw.song051, R.raw.vehicle_051));

        // On the new languages table these ten calls receive language_id 1 to 10 in order: en is
        // 1, tr is 2, es is 3, and so on to ar at 10. The second argument of every
        // insertAnimalLanguage call below is one of these ids, matching the language comment above
        // each block.
        insertLanguage("en");
        insertLanguage("tr");
        insertLanguage("es");
        insertLanguage("fr");
        insertLanguage("pt");
        insertLanguage("de");
        insertLanguage("ru");
        insertLanguage("ja");
        insertLanguage("ko");
        insertLanguage("ar");

        //animals_languages

        //en
        insertAnimalLanguage(1, 1, 1);
        // Arguments are animal_id, language_id and the availability flag. The block gives all 51
        // seeded items language 1 with availability 1, so getAnimalsByLanguage(1) returns 51 items
        // whose langAvailability is 1.
        insertAnimalLanguage(2, 1, 1);
        insertAnimalLanguage(3, 1, 1);
        insertAnimalLanguage(4, 1, 1);
        insertAnimalLanguage(5, 1, 1);
        insertAnimalLanguage(6, 1, 1);
        insertAnimalLanguage(7, 1, 1);
        insertAnimalLanguage(8, 1, 1);
        insertAnimalLanguage(9, 1, 1);
        insertAnimalLanguage(10, 1, 1);
        insertAnimalLanguage(11, 1, 1);
        insertAnimalLanguage(12, 1, 1);
        insertAnimalLanguage(13, 1, 1);
        insertAnimalLanguage(14, 1, 1);
        insertAnimalLanguage(15, 1, 1);
        insertAnimalLanguage(16, 1, 1);
        insertAnimalLanguage(17, 1, 1);
        insertAnimalLanguage(18, 1, 1);
        insertAnimalLanguage(19, 1, 1);
        insertAnimalLanguage(20, 1, 1);
        insertAnimalLanguage(21, 1, 1);
        insertAnimalLanguage(22, 1, 1);
        insertAnimalLanguage(23, 1, 1);
        insertAnimalLanguage(24, 1, 1);
        insertAnimalLanguage(25, 1, 1);
        insertAnimalLanguage(26, 1, 1);
        insertAnimalLanguage(27, 1, 1);
        insertAnimalLanguage(28, 1, 1);
        insertAnimalLanguage(29, 1, 1);
        insertAnimalLanguage(30, 1, 1);
        insertAnimalLanguage(31, 1, 1);
        insertAnimalLanguage(32, 1, 1);
        insertAnimalLanguage(33, 1, 1);
        insertAnimalLanguage(34, 1, 1);
        insertAnimalLanguage(35, 1, 1);
        insertAnimalLanguage(36, 1, 1);
        insertAnimalLanguage(37, 1, 1);
        insertAnimalLanguage(38, 1, 1);
        insertAnimalLanguage(39, 1, 1);
        insertAnimalLanguage(40, 1, 1);
        insertAnimalLanguage(41, 1, 1);
        insertAnimalLanguage(42, 1, 1);
        insertAnimalLanguage(43, 1, 1);
        insertAnimalLanguage(44, 1, 1);
        insertAnimalLanguage(45, 1, 1);
        insertAnimalLanguage(46, 1, 1);
        insertAnimalLanguage(47, 1, 1);
        insertAnimalLanguage(48, 1, 1);
        insertAnimalLanguage(49, 1, 1);
        insertAnimalLanguage(50, 1, 1);
        insertAnimalLanguage(51, 1, 1);

        //tr
        insertAnimalLanguage(1, 2, 1);
        // Language 2 repeats the full set of 51 items, again with availability 1 for each.
        insertAnimalLanguage(2, 2, 1);
        insertAnimalLanguage(3, 2, 1);
        insertAnimalLanguage(4, 2, 1);
        insertAnimalLanguage(5, 2, 1);
        insertAnimalLanguage(6, 2, 1);
        insertAnimalLanguage(7, 2, 1);
        insertAnimalLanguage(8, 2, 1);
        insertAnimalLanguage(9, 2, 1);
        insertAnimalLanguage(10, 2, 1);
        insertAnimalLanguage(11, 2, 1);
        insertAnimalLanguage(12, 2, 1);
        insertAnimalLanguage(13, 2, 1);
        insertAnimalLanguage(14, 2, 1);
        insertAnimalLanguage(15, 2, 1);
        insertAnimalLanguage(16, 2, 1);
        insertAnimalLanguage(17, 2, 1);
        insertAnimalLanguage(18, 2, 1);
        insertAnimalLanguage(19, 2, 1);
        insertAnimalLanguage(20, 2, 1);
        insertAnimalLanguage(21, 2, 1);
        insertAnimalLanguage(22, 2, 1);
        insertAnimalLanguage(23, 2, 1);
        insertAnimalLanguage(24, 2, 1);
        insertAnimalLanguage(25, 2, 1);
        insertAnimalLanguage(26, 2, 1);
        insertAnimalLanguage(27, 2, 1);
        insertAnimalLanguage(28, 2, 1);
        insertAnimalLanguage(29, 2, 1);
        insertAnimalLanguage(30, 2, 1);
        insertAnimalLanguage(31, 2, 1);
        insertAnimalLanguage(32, 2, 1);
        insertAnimalLanguage(33, 2, 1);
        insertAnimalLanguage(34, 2, 1);
        insertAnimalLanguage(35, 2, 1);
        insertAnimalLanguage(36, 2, 1);
        insertAnimalLanguage(37, 2, 1);
        insertAnimalLanguage(38, 2, 1);
        insertAnimalLanguage(39, 2, 1);
        insertAnimalLanguage(40, 2, 1);
        insertAnimalLanguage(41, 2, 1);
        insertAnimalLanguage(42, 2, 1);
        insertAnimalLanguage(43, 2, 1);
        insertAnimalLanguage(44, 2, 1);
        insertAnimalLanguage(45, 2, 1);
        insertAnimalLanguage(46, 2, 1);
        insertAnimalLanguage(47, 2, 1);
        insertAnimalLanguage(48, 2, 1);
        insertAnimalLanguage(49, 2, 1);
        insertAnimalLanguage(50, 2, 1);
        insertAnimalLanguage(51, 2, 1);

        //es
        insertAnimalLanguage(1, 3, 0);
        // From language 3 onward every link row stores availability 0. The items are still linked,
        // so getAnimalsByLanguage(3) still returns all 51 items, but each has langAvailability 0.
        insertAnimalLanguage(2, 3, 0);
        insertAnimalLanguage(3, 3, 0);
        insertAnimalLanguage(4, 3, 0);
        insertAnimalLanguage(5, 3, 0);
        insertAnimalLanguage(6, 3, 0);
        insertAnimalLanguage(7, 3, 0);
        insertAnimalLanguage(8, 3, 0);
        insertAnimalLanguage(9, 3, 0);
        insertAnimalLanguage(10, 3, 0);
        insertAnimalLanguage(11, 3, 0);
        insertAnimalLanguage(12, 3, 0);
        insertAnimalLanguage(13, 3, 0);
        insertAnimalLanguage(14, 3, 0);
        insertAnimalLanguage(15, 3, 0);
        insertAnimalLanguage(16, 3, 0);
        insertAnimalLanguage(17, 3, 0);
        insertAnimalLanguage(18, 3, 0);
        insertAnimalLanguage(19, 3, 0);
        insertAnimalLanguage(20, 3, 0);
        insertAnimalLanguage(21, 3, 0);
        insertAnimalLanguage(22, 3, 0);
        insertAnimalLanguage(23, 3, 0);
        insertAnimalLanguage(24, 3, 0);
        insertAnimalLanguage(25, 3, 0);
        insertAnimalLanguage(26, 3, 0);
        insertAnimalLanguage(27, 3, 0);
        insertAnimalLanguage(28, 3, 0);
        insertAnimalLanguage(29, 3, 0);
        insertAnimalLanguage(30, 3, 0);
        insertAnimalLanguage(31, 3, 0);
        insertAnimalLanguage(32, 3, 0);
        insertAnimalLanguage(33, 3, 0);
        insertAnimalLanguage(34, 3, 0);
        insertAnimalLanguage(35, 3, 0);
        insertAnimalLanguage(36, 3, 0);
        insertAnimalLanguage(37, 3, 0);
        insertAnimalLanguage(38, 3, 0);
        insertAnimalLanguage(39, 3, 0);
        insertAnimalLanguage(40, 3, 0);
        insertAnimalLanguage(41, 3, 0);
        insertAnimalLanguage(42, 3, 0);
        insertAnimalLanguage(43, 3, 0);
        insertAnimalLanguage(44, 3, 0);
        insertAnimalLanguage(45, 3, 0);
        insertAnimalLanguage(46, 3, 0);
        insertAnimalLanguage(47, 3, 0);
        insertAnimalLanguage(48, 3, 0);
        insertAnimalLanguage(49, 3, 0);
        insertAnimalLanguage(50, 3, 0);
        insertAnimalLanguage(51, 3, 0);

        //fr
        insertAnimalLanguage(1, 4, 0);
        // Same layout for language 4: animal ids 1 to 51, availability 0.
        insertAnimalLanguage(2, 4, 0);
        insertAnimalLanguage(3, 4, 0);
        insertAnimalLanguage(4, 4, 0);
        insertAnimalLanguage(5, 4, 0);
        insertAnimalLanguage(6, 4, 0);
        insertAnimalLanguage(7, 4, 0);
        insertAnimalLanguage(8, 4, 0);
        insertAnimalLanguage(9, 4, 0);
        insertAnimalLanguage(10, 4, 0);
        insertAnimalLanguage(11, 4, 0);
        insertAnimalLanguage(12, 4, 0);
        insertAnimalLanguage(13, 4, 0);
        insertAnimalLanguage(14, 4, 0);
        insertAnimalLanguage(15, 4, 0);
        insertAnimalLanguage(16, 4, 0);
        insertAnimalLanguage(17, 4, 0);
        insertAnimalLanguage(18, 4, 0);
        insertAnimalLanguage(19, 4, 0);
        insertAnimalLanguage(20, 4, 0);
        insertAnimalLanguage(21, 4, 0);
        insertAnimalLanguage(22, 4, 0);
        insertAnimalLanguage(23, 4, 0);
        insertAnimalLanguage(24, 4, 0);
        insertAnimalLanguage(25, 4, 0);
        insertAnimalLanguage(26, 4, 0);
        insertAnimalLanguage(27, 4, 0);
        insertAnimalLanguage(28, 4, 0);
        insertAnimalLanguage(29, 4, 0);
        insertAnimalLanguage(30, 4, 0);
        insertAnimalLanguage(31, 4, 0);
        insertAnimalLanguage(32, 4, 0);
        insertAnimalLanguage(33, 4, 0);
        insertAnimalLanguage(34, 4, 0);
        insertAnimalLanguage(35, 4, 0);
        insertAnimalLanguage(36, 4, 0);
        insertAnimalLanguage(37, 4, 0);
        insertAnimalLanguage(38, 4, 0);
        insertAnimalLanguage(39, 4, 0);
        insertAnimalLanguage(40, 4, 0);
        insertAnimalLanguage(41, 4, 0);
        insertAnimalLanguage(42, 4, 0);
        insertAnimalLanguage(43, 4, 0);
        insertAnimalLanguage(44, 4, 0);
        insertAnimalLanguage(45, 4, 0);
        insertAnimalLanguage(46, 4, 0);
        insertAnimalLanguage(47, 4, 0);
        insertAnimalLanguage(48, 4, 0);
        insertAnimalLanguage(49, 4, 0);
        insertAnimalLanguage(50, 4, 0);
        insertAnimalLanguage(51, 4, 0);

        //pt
        insertAnimalLanguage(1, 5, 0);
        // Language 5 block: 51 rows, availability 0.
        insertAnimalLanguage(2, 5, 0);
        insertAnimalLanguage(3, 5, 0);
        insertAnimalLanguage(4, 5, 0);
        insertAnimalLanguage(5, 5, 0);
        insertAnimalLanguage(6, 5, 0);
        insertAnimalLanguage(7, 5, 0);
        insertAnimalLanguage(8, 5, 0);
        insertAnimalLanguage(9, 5, 0);
        insertAnimalLanguage(10, 5, 0);
        insertAnimalLanguage(11, 5, 0);
        insertAnimalLanguage(12, 5, 0);
        insertAnimalLanguage(13, 5, 0);
        insertAnimalLanguage(14, 5, 0);
        insertAnimalLanguage(15, 5, 0);
        insertAnimalLanguage(16, 5, 0);
        insertAnimalLanguage(17, 5, 0);
        insertAnimalLanguage(18, 5, 0);
        insertAnimalLanguage(19, 5, 0);
        insertAnimalLanguage(20, 5, 0);
        insertAnimalLanguage(21, 5, 0);
        insertAnimalLanguage(22, 5, 0);
        insertAnimalLanguage(23, 5, 0);
        insertAnimalLanguage(24, 5, 0);
        insertAnimalLanguage(25, 5, 0);
        insertAnimalLanguage(26, 5, 0);
        insertAnimalLanguage(27, 5, 0);
        insertAnimalLanguage(28, 5, 0);
        insertAnimalLanguage(29, 5, 0);
        insertAnimalLanguage(30, 5, 0);
        insertAnimalLanguage(31, 5, 0);
        insertAnimalLanguage(32, 5, 0);
        insertAnimalLanguage(33, 5, 0);
        insertAnimalLanguage(34, 5, 0);
        insertAnimalLanguage(35, 5, 0);
        insertAnimalLanguage(36, 5, 0);
        insertAnimalLanguage(37, 5, 0);
        insertAnimalLanguage(38, 5, 0);
        insertAnimalLanguage(39, 5, 0);
        insertAnimalLanguage(40, 5, 0);
        insertAnimalLanguage(41, 5, 0);
        insertAnimalLanguage(42, 5, 0);
        insertAnimalLanguage(43, 5, 0);
        insertAnimalLanguage(44, 5, 0);
        insertAnimalLanguage(45, 5, 0);
        insertAnimalLanguage(46, 5, 0);
        insertAnimalLanguage(47, 5, 0);
        insertAnimalLanguage(48, 5, 0);
        insertAnimalLanguage(49, 5, 0);
        insertAnimalLanguage(50, 5, 0);
        insertAnimalLanguage(51, 5, 0);

        //de
        insertAnimalLanguage(1, 6, 0);
        // Language 6 block: 51 rows, availability 0.
        insertAnimalLanguage(2, 6, 0);
        insertAnimalLanguage(3, 6, 0);
        insertAnimalLanguage(4, 6, 0);
        insertAnimalLanguage(5, 6, 0);
        insertAnimalLanguage(6, 6, 0);
        insertAnimalLanguage(7, 6, 0);
        insertAnimalLanguage(8, 6, 0);
        insertAnimalLanguage(9, 6, 0);
        insertAnimalLanguage(10, 6, 0);
        insertAnimalLanguage(11, 6, 0);
        insertAnimalLanguage(12, 6, 0);
        insertAnimalLanguage(13, 6, 0);
        insertAnimalLanguage(14, 6, 0);
        insertAnimalLanguage(15, 6, 0);
        insertAnimalLanguage(16, 6, 0);
        insertAnimalLanguage(17, 6, 0);
        insertAnimalLanguage(18, 6, 0);
        insertAnimalLanguage(19, 6, 0);
        insertAnimalLanguage(20, 6, 0);
        insertAnimalLanguage(21, 6, 0);
        insertAnimalLanguage(22, 6, 0);
        insertAnimalLanguage(23, 6, 0);
        insertAnimalLanguage(24, 6, 0);
        insertAnimalLanguage(25, 6, 0);
        insertAnimalLanguage(26, 6, 0);
        insertAnimalLanguage(27, 6, 0);
        insertAnimalLanguage(28, 6, 0);
        insertAnimalLanguage(29, 6, 0);
        insertAnimalLanguage(30, 6, 0);
        insertAnimalLanguage(31, 6, 0);
        insertAnimalLanguage(32, 6, 0);
        insertAnimalLanguage(33, 6, 0);
        insertAnimalLanguage(34, 6, 0);
        insertAnimalLanguage(35, 6, 0);
        insertAnimalLanguage(36, 6, 0);
        insertAnimalLanguage(37, 6, 0);
        insertAnimalLanguage(38, 6, 0);
        insertAnimalLanguage(39, 6, 0);
        insertAnimalLanguage(40, 6, 0);
        insertAnimalLanguage(41, 6, 0);
        insertAnimalLanguage(42, 6, 0);
        insertAnimalLanguage(43, 6, 0);
        insertAnimalLanguage(44, 6, 0);
        insertAnimalLanguage(45, 6, 0);
        insertAnimalLanguage(46, 6, 0);
        insertAnimalLanguage(47, 6, 0);
        insertAnimalLanguage(48, 6, 0);
        insertAnimalLanguage(49, 6, 0);
        insertAnimalLanguage(50, 6, 0);
        insertAnimalLanguage(51, 6, 0);

        //ru
        insertAnimalLanguage(1, 7, 0);
        // Language 7 block: 51 rows, availability 0.
        insertAnimalLanguage(2, 7, 0);
        insertAnimalLanguage(3, 7, 0);
        insertAnimalLanguage(4, 7, 0);
        insertAnimalLanguage(5, 7, 0);
        insertAnimalLanguage(6, 7, 0);
        insertAnimalLanguage(7, 7, 0);
        insertAnimalLanguage(8, 7, 0);
        insertAnimalLanguage(9, 7, 0);
        insertAnimalLanguage(10, 7, 0);
        insertAnimalLanguage(11, 7, 0);
        insertAnimalLanguage(12, 7, 0);
        insertAnimalLanguage(13, 7, 0);
        insertAnimalLanguage(14, 7, 0);
        insertAnimalLanguage(15, 7, 0);
        insertAnimalLanguage(16, 7, 0);
        insertAnimalLanguage(17, 7, 0);
        insertAnimalLanguage(18, 7, 0);
        insertAnimalLanguage(19, 7, 0);
        insertAnimalLanguage(20, 7, 0);
        insertAnimalLanguage(21, 7, 0);
        insertAnimalLanguage(22, 7, 0);
        insertAnimalLanguage(23, 7, 0);
        insertAnimalLanguage(24, 7, 0);
        insertAnimalLanguage(25, 7, 0);
        insertAnimalLanguage(26, 7, 0);
        insertAnimalLanguage(27, 7, 0);
        insertAnimalLanguage(28, 7, 0);
        insertAnimalLanguage(29, 7, 0);
        insertAnimalLanguage(30, 7, 0);
        insertAnimalLanguage(31, 7, 0);
        insertAnimalLanguage(32, 7, 0);
        insertAnimalLanguage(33, 7, 0);
        insertAnimalLanguage(34, 7, 0);
        insertAnimalLanguage(35, 7, 0);
        insertAnimalLanguage(36, 7, 0);
        insertAnimalLanguage(37, 7, 0);
        insertAnimalLanguage(38, 7, 0);
        insertAnimalLanguage(39, 7, 0);
        insertAnimalLanguage(40, 7, 0);
        insertAnimalLanguage(41, 7, 0);
        insertAnimalLanguage(42, 7, 0);
        insertAnimalLanguage(43, 7, 0);
        insertAnimalLanguage(44, 7, 0);
        insertAnimalLanguage(45, 7, 0);
        insertAnimalLanguage(46, 7, 0);
        insertAnimalLanguage(47, 7, 0);
        insertAnimalLanguage(48, 7, 0);
        insertAnimalLanguage(49, 7, 0);
        insertAnimalLanguage(50, 7, 0);
        insertAnimalLanguage(51, 7, 0);

        //ja
        insertAnimalLanguage(1, 8, 0);
        // Language 8 block: 51 rows, availability 0.
        insertAnimalLanguage(2, 8, 0);
        insertAnimalLanguage(3, 8, 0);
        insertAnimalLanguage(4, 8, 0);
        insertAnimalLanguage(5, 8, 0);
        insertAnimalLanguage(6, 8, 0);
        insertAnimalLanguage(7, 8, 0);
        insertAnimalLanguage(8, 8, 0);
        insertAnimalLanguage(9, 8, 0);
        insertAnimalLanguage(10, 8, 0);
        insertAnimalLanguage(11, 8, 0);
        insertAnimalLanguage(12, 8, 0);
        insertAnimalLanguage(13, 8, 0);
        insertAnimalLanguage(14, 8, 0);
        insertAnimalLanguage(15, 8, 0);
        insertAnimalLanguage(16, 8, 0);
        insertAnimalLanguage(17, 8, 0);
        insertAnimalLanguage(18, 8, 0);
        insertAnimalLanguage(19, 8, 0);
        insertAnimalLanguage(20, 8, 0);
        insertAnimalLanguage(21, 8, 0);
        insertAnimalLanguage(22, 8, 0);
        insertAnimalLanguage(23, 8, 0);
        insertAnimalLanguage(24, 8, 0);
        insertAnimalLanguage(25, 8, 0);
        insertAnimalLanguage(26, 8, 0);
        insertAnimalLanguage(27, 8, 0);
        insertAnimalLanguage(28, 8, 0);
        insertAnimalLanguage(29, 8, 0);
        insertAnimalLanguage(30, 8, 0);
        insertAnimalLanguage(31, 8, 0);
        insertAnimalLanguage(32, 8, 0);
        insertAnimalLanguage(33, 8, 0);
        insertAnimalLanguage(34, 8, 0);
        insertAnimalLanguage(35, 8, 0);
        insertAnimalLanguage(36, 8, 0);
        insertAnimalLanguage(37, 8, 0);
        insertAnimalLanguage(38, 8, 0);
        insertAnimalLanguage(39, 8, 0);
        insertAnimalLanguage(40, 8, 0);
        insertAnimalLanguage(41, 8, 0);
        insertAnimalLanguage(42, 8, 0);
        insertAnimalLanguage(43, 8, 0);
        insertAnimalLanguage(44, 8, 0);
        insertAnimalLanguage(45, 8, 0);
        insertAnimalLanguage(46, 8, 0);
        insertAnimalLanguage(47, 8, 0);
        insertAnimalLanguage(48, 8, 0);
        insertAnimalLanguage(49, 8, 0);
        insertAnimalLanguage(50, 8, 0);
        insertAnimalLanguage(51, 8, 0);

        //ko
        insertAnimalLanguage(1, 9, 0);
        // Language 9 block: 51 rows, availability 0.
        insertAnimalLanguage(2, 9, 0);
        insertAnimalLanguage(3, 9, 0);
        insertAnimalLanguage(4, 9, 0);
        insertAnimalLanguage(5, 9, 0);
        insertAnimalLanguage(6, 9, 0);
        insertAnimalLanguage(7, 9, 0);
        insertAnimalLanguage(8, 9, 0);
        insertAnimalLanguage(9, 9, 0);
        insertAnimalLanguage(10, 9, 0);
        insertAnimalLanguage(11, 9, 0);
        insertAnimalLanguage(12, 9, 0);
        insertAnimalLanguage(13, 9, 0);
        insertAnimalLanguage(14, 9, 0);
        insertAnimalLanguage(15, 9, 0);
        insertAnimalLanguage(16, 9, 0);
        insertAnimalLanguage(17, 9, 0);
        insertAnimalLanguage(18, 9, 0);
        insertAnimalLanguage(19, 9, 0);
        insertAnimalLanguage(20, 9, 0);
        insertAnimalLanguage(21, 9, 0);
        insertAnimalLanguage(22, 9, 0);
        insertAnimalLanguage(23, 9, 0);
        insertAnimalLanguage(24, 9, 0);
        insertAnimalLanguage(25, 9, 0);
        insertAnimalLanguage(26, 9, 0);
        insertAnimalLanguage(27, 9, 0);
        insertAnimalLanguage(28, 9, 0);
        insertAnimalLanguage(29, 9, 0);
        insertAnimalLanguage(30, 9, 0);
        insertAnimalLanguage(31, 9, 0);
        insertAnimalLanguage(32, 9, 0);
        insertAnimalLanguage(33, 9, 0);
        insertAnimalLanguage(34, 9, 0);
        insertAnimalLanguage(35, 9, 0);
        insertAnimalLanguage(36, 9, 0);
        insertAnimalLanguage(37, 9, 0);
        insertAnimalLanguage(38, 9, 0);
        insertAnimalLanguage(39, 9, 0);
        insertAnimalLanguage(40, 9, 0);
        insertAnimalLanguage(41, 9, 0);
        insertAnimalLanguage(42, 9, 0);
        insertAnimalLanguage(43, 9, 0);
        insertAnimalLanguage(44, 9, 0);
        insertAnimalLanguage(45, 9, 0);
        insertAnimalLanguage(46, 9, 0);
        insertAnimalLanguage(47, 9, 0);
        insertAnimalLanguage(48, 9, 0);
        insertAnimalLanguage(49, 9, 0);
        insertAnimalLanguage(50, 9, 0);
        insertAnimalLanguage(51, 9, 0);

        //ar
        insertAnimalLanguage(1, 10, 0);
        // Last block, language 10. After it the table holds 10 × 51 = 510 rows, one per item and
        // language, with availability 1 only for languages 1 and 2.
        insertAnimalLanguage(2, 10, 0);
        insertAnimalLanguage(3, 10, 0);
        insertAnimalLanguage(4, 10, 0);
        insertAnimalLanguage(5, 10, 0);
        insertAnimalLanguage(6, 10, 0);
        insertAnimalLanguage(7, 10, 0);
        insertAnimalLanguage(8, 10, 0);
        insertAnimalLanguage(9, 10, 0);
        insertAnimalLanguage(10, 10, 0);
        insertAnimalLanguage(11, 10, 0);
        insertAnimalLanguage(12, 10, 0);
        insertAnimalLanguage(13, 10, 0);
        insertAnimalLanguage(14, 10, 0);
        insertAnimalLanguage(15, 10, 0);
        insertAnimalLanguage(16, 10, 0);
        insertAnimalLanguage(17, 10, 0);
        insertAnimalLanguage(18, 10, 0);
        insertAnimalLanguage(19, 10, 0);
        insertAnimalLanguage(20, 10, 0);
        insertAnimalLanguage(21, 10, 0);
        insertAnimalLanguage(22, 10, 0);
        insertAnimalLanguage(23, 10, 0);
        insertAnimalLanguage(24, 10, 0);
        insertAnimalLanguage(25, 10, 0);
        insertAnimalLanguage(26, 10, 0);
        insertAnimalLanguage(27, 10, 0);
        insertAnimalLanguage(28, 10, 0);
        insertAnimalLanguage(29, 10, 0);
        insertAnimalLanguage(30, 10, 0);
        insertAnimalLanguage(31, 10, 0);
        insertAnimalLanguage(32, 10, 0);
        insertAnimalLanguage(33, 10, 0);
        insertAnimalLanguage(34, 10, 0);
        insertAnimalLanguage(35, 10, 0);
        insertAnimalLanguage(36, 10, 0);
        insertAnimalLanguage(37, 10, 0);
        insertAnimalLanguage(38, 10, 0);
        insertAnimalLanguage(39, 10, 0);
        insertAnimalLanguage(40, 10, 0);
        insertAnimalLanguage(41, 10, 0);
        insertAnimalLanguage(42, 10, 0);
        insertAnimalLanguage(43, 10, 0);
        insertAnimalLanguage(44, 10, 0);
        insertAnimalLanguage(45, 10, 0);
        insertAnimalLanguage(46, 10, 0);
        insertAnimalLanguage(47, 10, 0);
        insertAnimalLanguage(48, 10, 0);
        insertAnimalLanguage(49, 10, 0);
        insertAnimalLanguage(50, 10, 0);
        insertAnimalLanguage(51, 10, 0);

    }

    /**
     * Drops the named tables, among them every table onCreate makes, and then reruns onCreate.
     * Its CREATE TABLE statements have no IF NOT EXISTS, so each of those tables must be dropped
     * here. Saved scores and favourites in the dropped tables are lost, and the seed data is
     * inserted again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS scores");
        db.execSQL("DROP TABLE IF EXISTS animals");
        // The tables category, animals_category, mIspremium and my_album are not created by
        // onCreate. IF EXISTS lets these drops run without error when the tables are absent.
        db.execSQL("DROP TABLE IF EXISTS category");
        db.execSQL("DROP TABLE IF EXISTS animals_category");
        db.execSQL("DROP TABLE IF EXISTS mIspremium");
        db.execSQL("DROP TABLE IF EXISTS my_album");
        db.execSQL("DROP TABLE IF EXISTS languages");
        db.execSQL("DROP TABLE IF EXISTS animals_languages");
        // onCreate receives the upgrading db, so it also repoints the database field at it before
        // reseeding.
        onCreate(db);
    }

    /**
     * Only onCreate calls this, while the field points at the database being created. The row's
     * animal_id is left to AUTOINCREMENT. All six columns are written from the item, so the
     * DEFAULT 0 on favorites_status is never used. The values are Android resource ids, which are
     * ints, stored in INTEGER columns.
     */
    private void insertAnimal(QuizItem quizItem) {
        ContentValues values = new ContentValues();
        values.put("animal_name", quizItem.animalName); //index 1
        values.put("images", quizItem.imageId); //index 2
        values.put("image_thumbnail", quizItem.imageThumbnail); //index 3
        values.put("sounds", quizItem.animalSound); //index 4
        values.put("favorites_status", quizItem.favoritesStatus);//index 5
        values.put("speaks", quizItem.speaks);//index 6
        // SQLiteDatabase.insert reports a failed row, for example a null in a not-null column, by
        // returning -1 instead of throwing. The result is not checked here, so such a row would be
        // absent without any error.
        database.insert("animals", null, values);
    }

    /**
     * Writes one languages row. Its id comes from insertion order, which is why the calls in
     * onCreate must stay in the same order as the ids hard-coded in the link rows.
     */
    private void insertLanguage(String language) {
        ContentValues values = new ContentValues();
        values.put("language_name", language);//index 1
        database.insert("languages", null, values);
    }

    /**
     * The table has no unique constraint on the pair of animal_id and language_id, so calling this
     * twice with the same pair stores two rows. getAnimalsByLanguage would then return that item
     * twice for that language.
     */
    private void insertAnimalLanguage(int animalId, int languageId, int availability) {
        ContentValues values = new ContentValues();
        values.put("animal_id", animalId); //index 1
        values.put("language_id", languageId); //index 2
        values.put("language_sound_availability", availability);//index 3
        database.insert("animals_languages", null, values);
    }

    /**
     * Removes every score row matching both the difficulty level and the category. For example,
     * deleteScore(2, 5) deletes all rows where difficulty_level=2 AND category_id=5; if none
     * match, nothing changes. The handle is closed again afterwards.
     */
    public void deleteScore(int difficultyLevel, int categoryId) {
        openWritableDatabase();
        database.delete("scores", "difficulty_level=" + difficultyLevel + " AND category_id=" + categoryId, null);
        close();
    }

    /**
     * Closes the database the field refers to, or does nothing if the field has never been set.
     * The field keeps pointing at the closed object, so the next operation must call one of the
     * open methods first.
     */
    @Override
    public void close() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Does not open the database itself, so the caller must call openReadableDatabase or
     * openWritableDatabase first, and must not call close until the cursor has been read. Returns
     * every column of the scores matching both filters, highest score first. The caller owns the
     * cursor and must close it.
     */
    public Cursor queryScores(int difficultyLevel, int categoryId) {
        return database.query("scores", new String[]{"_id", "score", "elapsed_time", "difficulty_level", "tries", "category_id"},
                "difficulty_level=" + difficultyLevel + " AND category_id=" + categoryId, null, null, null, "score DESC");
    }

    /**
     * Returns the animals whose favorites_status equals status exactly. An empty result gives
     * an empty list. The speaks column (index 6) is not read here, so the returned items do not
     * carry it.
     */
    public List<QuizItem> getFavoriteAnimals(int status) {
        // A new list is built on each call, so callers never share the result between calls.
        final List<QuizItem> allAnimals = new ArrayList<>();
        String selectQuery = "SELECT  * FROM animals WHERE favorites_status=" + status;
        openReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        // moveToFirst returns false when no row matches, so the loop is skipped and the empty list
        // is returned.
        if (cursor.moveToFirst()) {
            do {
                QuizItem quizItem = new QuizItem();
                // SELECT * returns the columns in CREATE TABLE order, which gives the fixed
                // positions 0 to 5 used here. Adding or reordering columns in the animals table
                // would shift these reads.
                quizItem.animalId = cursor.getInt(0);//index 0
                quizItem.animalName = cursor.getInt(1); //index 1
                quizItem.imageId = cursor.getInt(2);//index 2
                quizItem.imageThumbnail = cursor.getInt(3);//index 3
                quizItem.animalSound = cursor.getInt(4);//index 4
                quizItem.favoritesStatus = cursor.getInt(5);//index 5
                allAnimals.add(quizItem);

            } while (cursor.moveToNext());
        }
        // The rows are already copied into QuizItem objects at this point, so the returned list
        // stays usable after both the database and the cursor are closed.
        close();
        cursor.close();
        return allAnimals;
    }

    /**
     * Returns one QuizItem for every animals row, all seven columns included. The query has no
     * ORDER BY, so the list follows whatever order SQLite returns. An empty table gives an empty
     * list.
     */
    public List<QuizItem> getAllAnimals() {
        final List<QuizItem> allAnimals = new ArrayList<>();
        String selectQuery = "SELECT  * FROM animals";
        openReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        // moveToFirst returns false on an empty table, and the do-while then never runs.
        if (cursor.moveToFirst()) {
            do {
                QuizItem quizItem = new QuizItem();
                quizItem.animalId = cursor.getInt(0);//index 0
                quizItem.animalName = cursor.getInt(1); //index 1
                quizItem.imageId = cursor.getInt(2);//index 2
                quizItem.imageThumbnail = cursor.getInt(3);//index 3
                quizItem.animalSound = cursor.getInt(4);//index 4
                quizItem.favoritesStatus = cursor.getInt(5);//index 5
                // speaks is the seventh and last column of animals, at position 6.
                quizItem.speaks = cursor.getInt(6);
                allAnimals.add(quizItem);

            } while (cursor.moveToNext());
        }
        // The database is closed before the list is returned, so the next call on this helper has
        // to reopen it.
        close();
        cursor.close();
        return allAnimals;
    }

    /**
     * Writes status into favorites_status for the single row with this animal_id. getFavoriteAnimals
     * later matches that same value. An id with no row updates nothing.
     */
    public void setFavoriteStatus(int animalId, int status) {
        // Only favorites_status is set; every other column of the row keeps its value.
        ContentValues values = new ContentValues();
        values.put("favorites_status", status);
        openWritableDatabase();
        // animal_id is the primary key, so the WHERE clause matches at most one row.
        database.update("animals", values, "animal_id=" + animalId, null);
        close();
    }

    /**
     * Returns the items linked to one language id, with that link's availability flag in
     * langAvailability. For the seeded data, ids 1 and 2 give 51 items with langAvailability 1,
     * ids 3 to 10 give 51 items with langAvailability 0, and an id with no link rows, such as 11,
     * gives an empty list.
     */
    public List<QuizItem> getAnimalsByLanguage(int languageId) {
        final List<QuizItem> allAnimalsByLanguage = new ArrayList<>();
        // SELECT * over this join returns the seven animals columns first (positions 0 to 6), then
        // the four animals_languages columns: animals_languages_id at 7, animal_id at 8,
        // language_id at 9 and language_sound_availability at 10. The INNER JOIN drops items that
        // have no link row for the requested language.
        String selectQuery = "SELECT  * FROM animals A  INNER JOIN animals_languages AL ON A.animal_id= AL.animal_id WHERE AL.language_id="
                + languageId;
        openReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        // moveToFirst is false when the join produces no rows, and the method then returns an
        // empty list.
        if (cursor.moveToFirst()) {
            do {
                QuizItem quizItem = new QuizItem();
                // Positions 0 to 6 come from the animals side of the join, so these reads match
                // getAllAnimals. The animal_id at position 0 equals the one at position 8 because
                // of the ON condition.
                quizItem.animalId = cursor.getInt(0);//index 0
                quizItem.animalName = cursor.getInt(1); //index 1
                quizItem.imageId = cursor.getInt(2);//index 2
                quizItem.imageThumbnail = cursor.getInt(3);//index 3
                quizItem.animalSound = cursor.getInt(4);//index 4
                quizItem.favoritesStatus = cursor.getInt(5);//index 5
                quizItem.speaks = cursor.getInt(6);
                // index 10 is language_sound_availability of the joined animals_languages row
                quizItem.langAvailability = cursor.getInt(10);
                allAnimalsByLanguage.add(quizItem);
            } while (cursor.moveToNext());
        }
        // Closed after the loop, like the other readers. The list holds copied values and does not
        // depend on the closed cursor.
        close();
        cursor.close();
        return allAnimalsByLanguage;
    }
}
