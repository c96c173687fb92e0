/*
 * Holds one vehicle's resource ids and flags as plain public ints and is Parcelable, so it can
 * travel in Intents and Bundles; the Parcel constructor reads the eight ints in exactly the order
 * writeToParcel writes them.
 */
package evrito.vehicle.sounds.toddler.cartoon.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One vehicle as CartoonDatabaseHelper reads it: resource ids for its name, pictures, sound and
 * spoken name, its favourite flag and, for a language, whether a recorded name exists.
 */
public class QuizItem implements Parcelable {
    public int animalId;
    public int animalName;
    public int imageId;
    public int imageThumbnail;
    public int animalSound;
    public int favoritesStatus;
    public int speaks;
    public int langAvailability;

    public QuizItem() {
    }

    /**
     * Sets only the five resource fields; animalId, favoritesStatus and langAvailability stay 0
     * until they are assigned.
     */
    public QuizItem(int animalName, int imageId, int imageThumbnail, int animalSound, int speaks) {
        this.animalName = animalName;
        this.imageId = imageId;
        this.imageThumbnail = imageThumbnail;
        this.animalSound = animalSound;
        this.speaks = speaks;
    }

    /**
     * Reads must follow writeToParcel field for field; reordering only one side would shift every
     * later value into the wrong field.
     */
    protected QuizItem(Parcel in) {
        animalId = in.readInt();
        animalName = in.readInt();
        imageId = in.readInt();
        imageThumbnail = in.readInt();
        animalSound = in.readInt();
        favoritesStatus = in.readInt();
        speaks = in.readInt();
        langAvailability = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(animalId);
        dest.writeInt(animalName);
        dest.writeInt(imageId);
        dest.writeInt(imageThumbnail);
        dest.writeInt(animalSound);
        dest.writeInt(favoritesStatus);
        dest.writeInt(speaks);
        dest.writeInt(langAvailability);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags.
        return 0;
    }

    /**
     * Lets Parcel and Intent extras rebuild QuizItem objects and arrays through the protected
     * constructor.
     */
    public static final Creator<QuizItem> CREATOR = new Creator<QuizItem>() {
        @Override
        public QuizItem createFromParcel(Parcel in) {
            return new QuizItem(in);
        }

        @Override
        public QuizItem[] newArray(int size) {
            return new QuizItem[size];
        }
    };
}
