/*
 * Checks the SQLite helper on the Robolectric application: the seeded vehicle rows, the
 * per-language lists, the favourite flags and the scores table. Vehicle reads go through the
 * helper's list methods, which need no explicit open. Scores are written straight into the
 * helper's database field between openWritableDatabase and close. Score reads need
 * openReadableDatabase first, and every cursor is closed before the helper is.
 */
package evrito.vehicle.sounds.toddler.cartoon.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import evrito.vehicle.sounds.toddler.cartoon.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartoonDatabaseHelperTest {
    /**
     * The tests rely on each one starting from the seeded rows; for example, the favourites test
     * expects exactly 50 non-favourites once one vehicle is marked.
     */
    private final CartoonDatabaseHelper helper = new CartoonDatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void seedsAllVehiclesInOrderWithTheirResources() {
        List<QuizItem> all = helper.getAllAnimals();
        assertEquals(51, all.size());
        // Index 50 is the 51st and last row and has id 51, so ids count from 1 and the resources
        // use three-digit numbers such as vehicle_big_051 and song051.
        QuizItem last = all.get(50);
        assertEquals(51, last.animalId);
        assertEquals(R.string.vehicle_51, last.animalName);
        assertEquals(R.drawable.vehicle_big_051, last.imageId);
        assertEquals(R.drawable.vehicle_051, last.imageThumbnail);
        assertEquals(R.raw.song051, last.animalSound);
        assertEquals(R.raw.vehicle_051, last.speaks);
        assertEquals(0, last.favoritesStatus);
    }

    @Test
    public void upgradeRebuildsEveryTable() {
        // Calls onUpgrade directly, from version 1 to 2, on the open database. The counts that
        // follow show that both the vehicle list and the language list are filled again
        // afterwards.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals(51, helper.getAllAnimals().size());
        assertEquals(51, helper.getAnimalsByLanguage(2).size());
    }

    @Test
    public void languagesCarryTheirVoiceAvailability() {
        List<QuizItem> turkish = helper.getAnimalsByLanguage(2);
        List<QuizItem> spanish = helper.getAnimalsByLanguage(3);
        assertEquals(51, turkish.size());
        assertEquals(51, spanish.size());
        assertEquals(1, turkish.get(0).animalId);
        assertEquals(R.raw.vehicle_001, turkish.get(0).speaks);
        // Item 20 (id 21) is available with voice in language 2 but not in language 3. An unknown
        // language such as 11 gives an empty list, not null.
        assertEquals(1, turkish.get(20).langAvailability);
        assertEquals(0, spanish.get(20).langAvailability);
        assertTrue(helper.getAnimalsByLanguage(11).isEmpty());
    }

    @Test
    public void favouritesAreSetAndClearedPerVehicle() {
        helper.setFavoriteStatus(7, 1);
        List<QuizItem> favourites = helper.getFavoriteAnimals(1);
        assertEquals(1, favourites.size());
        assertEquals(7, favourites.get(0).animalId);
        assertEquals(R.drawable.vehicle_007, favourites.get(0).imageThumbnail);
        // Status 0 lists the vehicles that are not favourites: 51 minus the one just set gives 50.
        assertEquals(50, helper.getFavoriteAnimals(0).size());

        helper.setFavoriteStatus(7, 0);
        assertTrue(helper.getFavoriteAnimals(1).isEmpty());
    }

    @Test
    public void scoresComeBestFirstAndAreDeletedPerLevelAndCategory() {
        // insertScore writes through helper.database, so the writable database is opened before
        // the inserts and closed after them.
        helper.openWritableDatabase();
        insertScore(120, 1, 1);
        insertScore(300, 1, 1);
        insertScore(200, 1, 1);
        // The rows for level 2 / category 1 and level 1 / category 2 are controls. They show that
        // queryScores and deleteScore filter on both keys.
        insertScore(999, 2, 1);
        insertScore(888, 1, 2);
        helper.close();

        helper.openReadableDatabase();
        Cursor cursor = helper.queryScores(1, 1);
        assertEquals(3, cursor.getCount());
        cursor.moveToFirst();
        // Column 1 holds the score, and rows come best first: 300, then 200, then 120, whatever
        // the insert order.
        assertEquals(300, cursor.getInt(1));
        cursor.moveToLast();
        assertEquals(120, cursor.getInt(1));
        cursor.close();
        helper.close();

        // deleteScore is called with nothing opened beforehand. The reads afterwards open the
        // database again.
        helper.deleteScore(1, 1);
        helper.openReadableDatabase();
        assertEquals(0, count(helper.queryScores(1, 1)));
        assertEquals(1, count(helper.queryScores(2, 1)));
        assertEquals(1, count(helper.queryScores(1, 2)));
        helper.close();
    }

    private void insertScore(int score, int level, int category) {
        ContentValues values = new ContentValues();
        values.put("score", score);
        // elapsed_time is stored as mm:ss text. The table name and column names must match the
        // ones the helper queries.
        values.put("elapsed_time", "00:42");
        values.put("difficulty_level", level);
        values.put("tries", 9);
        values.put("category_id", category);
        helper.database.insert("scores", null, values);
    }

    /**
     * Closes the cursor right after counting, so no cursor stays open when the helper is closed.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
