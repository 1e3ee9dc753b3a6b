/*
 * Reads and writes a photo's metadata, which is a property-list dictionary from dd-plist that
 * `QuadRecord.getInfo()` returns, plus a shared face bank kept as an XML plist in the metadata
 * directory. Getters turn a missing key into 0, null or false. Setters only put values into the
 * dictionary, while the face-editing methods also persist through `quad.saveQuads()` or
 * `QuadRecord.writeQuads`. A face is stored in one of two ways: as a rect-keyed entry in the faces
 * dictionary, keyed by the "{{x, y}, {w, h}}" text that `rectToString` writes and `getRectFromStr`
 * parses, or as a name-only entry in the friends array. Bank entries are keyed by `createBankKey`
 * strings, and `getFaceThumbFromKey` turns each key into its thumbnail file name. `updatePerson`
 * adds bank entries and `removePersonFromBank` deletes them.
 */
package com.dordanor.Utilities;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import unnamed.FaceItem;
import unnamed.Prefs;
import unnamed.QuadRecord;
import com.dordanor.Core.Quad;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MetadataUtils {

    private static final String TAG = "gil";

    /**
     * Place is stored either as a plain string or as a dictionary holding place_id and name;
     * `getPlaceName` and `getPlaceId` accept both forms.
     */
    public static final String KEY_PLACE = "Place";
    public static final String KEY_PLACE_ID = "place_id";
    public static final String KEY_PLACE_NAME = "name";

    public static final String KEY_TITLE = "Title";
    public static final String KEY_DISCOVERY = "Discovery";

    /**
     * FacesDic maps each rect string to a per-face dictionary that may hold tag, bankKey and
     * Hidden; an empty dictionary marks a detected face with no one tagged.
     */
    public static final String KEY_FACES = "FacesDic";
    public static final String KEY_FACES_TAG = "tag";
    public static final String KEY_FACES_BANK = "bankKey";
    public static final String KEY_FACES_HIDDEN = "Hidden";
    /**
     * Keys inside each person's entry in the bank file, which is itself keyed by bank key.
     */
    public static final String KEY_BANK_LAST_USED = "LastUsed";
    public static final String KEY_BANK_NAME = "Name";
    /**
     * Friends is an array of dictionaries, each with a name key; it holds people tagged without a
     * face rect.
     */
    public static final String KEY_FRIENDS = "Friends";
    public static final String KEY_FRIENDS_NAME = "name";

    public static final String KEY_YEAR = "Year";
    public static final String KEY_MONTH = "Month";
    public static final String KEY_DAY = "Day";

    /**
     * The "To" fields close a date range; `isDateUncertain` treats any to-year above 0 as a range.
     */
    public static final String KEY_TO_YEAR = "ToYear";
    public static final String KEY_TO_MONTH = "ToMonth";
    public static final String KEY_TO_DAY = "ToDay";

    /**
     * Heart is written as the integer 1 or 0 by `favoritePhoto`, and `getFavorite` counts only 1.
     */
    public static final String KEY_HEART = "Heart";

    public static final String KEY_AUDIO_FILE = "AudioFile";
    public static final String KEY_AUDIO_LENGTH = "AudioLength";
    public static final String KEY_AUDIO_TIMESTAMP = "AudioTimestamp";

    public static final String KEY_BACK_PHOTO_FILE = "BackPhotoFile";

    /**
     * The metadata directory sits under the `Prefs` directory; faces.txt is written as an XML
     * plist despite its extension.
     */
    public static final String METADATA_DIR = "metadata";
    public static final String FACES_FILE = "faces.txt";

    /**
     * The class holds only static helpers, so the private constructor stops it from being
     * instantiated.
     */
    private MetadataUtils() {
    }

    /**
     * `getInt` returns 0 for a missing year, so an absent key and a stored year of 0 or less both
     * count as no date.
     */
    public static boolean hasDate(@NonNull NSDictionary metadata) {
        return getYear(metadata) > 0;
    }

    public static boolean hasPlace(@NonNull NSDictionary metadata) {
        String place = getPlaceName(metadata);
        return (place != null) && (!place.isEmpty());
    }

    public static boolean hasTitle(@NonNull NSDictionary metadata) {
        String title = getTitle(metadata);
        return (title != null) && (!title.isEmpty());
    }

    /**
     * Compares title, both ends of the date range, place name, people and audio fields; favorite,
     * discovery, face rects and back photo are ignored. Strings that are null or empty count as
     * equal, and a missing number equals a stored 0. Place is compared by name only, so two places
     * with the same name and different IDs match.
     */
    public static boolean isEqual(@NonNull NSDictionary left, @NonNull NSDictionary right) {
        boolean result = true;
        if (left == null && right == null) {
            return true;
        }

        if (left == null || right == null) {
            return false;
        }

        // Each comparison is ANDed into `result`, so all checks run and any single mismatch makes
        // the answer false.
        result &= MetadataUtils.compareString(getString(left, KEY_TITLE), getString(right, KEY_TITLE));
        result &= MetadataUtils.compareNumber(left, right, KEY_YEAR);
        result &= MetadataUtils.compareNumber(left, right, KEY_MONTH);
        result &= MetadataUtils.compareNumber(left, right, KEY_DAY);

        result &= MetadataUtils.compareNumber(left, right, KEY_TO_YEAR);
        result &= MetadataUtils.compareNumber(left, right, KEY_TO_MONTH);
        result &= MetadataUtils.compareNumber(left, right, KEY_TO_DAY);

        result &= MetadataUtils.compareString(getPlaceName(left), getPlaceName(right));
        List<String> list1 = getPeople(left);
        List<String> list2 = getPeople(right);
        // A null people list on the left matches a right list that is missing or empty; otherwise
        // both lists must hold the same names in the same order.
        result &= (list1 == null) ? (list2 == null || list2.size() == 0) : list1.equals(list2);

        result &= MetadataUtils.compareString(getString(left, KEY_AUDIO_FILE), getString(right, KEY_AUDIO_FILE));
        result &= MetadataUtils.compareNumber(left, right, KEY_AUDIO_LENGTH);
        result &= MetadataUtils.compareNumber(left, right, KEY_AUDIO_TIMESTAMP);

        return result;
    }


    /**
     * A missing Heart key means not a favorite. The cast below expects the stored number to come
     * back from `toJavaObject` as an Integer, which is how `favoritePhoto`'s 1 or 0 is read.
     */
    public static boolean getFavorite(@NonNull NSDictionary metadata) {
        NSObject value = metadata.get(KEY_HEART);
        if (value == null) {
            return false;
        }

        Integer valueInt = (Integer) value.toJavaObject();
        if (valueInt == 1) {
            return true;
        }
        return false;
    }

    public static boolean getFavorite(@Nullable QuadRecord quad) {
        return getFavorite(quad.getInfo());
    }

    /**
     * Discovery may be stored as an integer, where only 1 is true, or as a boolean, which is what
     * `setDiscovery` writes; a missing key gives false.
     */
    public static boolean getDiscovery(@Nullable QuadRecord quad) {
        NSObject value = quad.getInfo().get(KEY_DISCOVERY);
        if (value == null) {
            return false;
        }

        Object javValue = value.toJavaObject();
        if (javValue instanceof Integer) {
            if ((Integer) javValue == 1) {
                return true;
            }

            return false;
        }

        // Any value that is not an integer is expected to be a boolean here.
        return (Boolean) value.toJavaObject();
    }

    /**
     * Returns null only when the photo has neither a faces dictionary nor a friends array.
     * Otherwise it returns a list, which may be empty, for example when every rect face is hidden
     * and `includeHidden` is false.
     */
    @Nullable
    public static ArrayList<FaceItem> getFaces(@Nullable QuadRecord quad, boolean includeHidden) {
        NSDictionary metadata = quad.getInfo();
        NSDictionary facesDic = (NSDictionary) metadata.get(KEY_FACES);
        ArrayList<FaceItem> result = new ArrayList<>();

        //null return means the photo has neither face data nor friends

        NSArray backendFriends = (NSArray) metadata.get(KEY_FRIENDS);

        if (facesDic == null && backendFriends == null) {
            return null;
        }

        // Rect faces come first in the result, then friends. Friends have no rect. Hidden rect
        // faces are left out unless includeHidden.
        if (facesDic != null) {
            // Each key is a rect string and is copied to `face.bounds` unparsed. An entry whose
            // dictionary is missing or has no tag still yields an item, with a null name and id.
            Iterator<String> keys = facesDic.keySet().iterator();
            while (keys.hasNext()) {
                String rectStr = keys.next();
                NSDictionary faceDic = (NSDictionary) facesDic.get(rectStr);
                String tag = null;
                String bankKey = null;
                if (faceDic != null) {
                    NSObject hidden = faceDic.get(KEY_FACES_HIDDEN);
                    // Hidden is read as a boolean, and a face is skipped only when the flag is
                    // present and true.
                    if (!includeHidden && hidden != null && (boolean) hidden.toJavaObject()) {
                        continue;
                    }

                    NSString tagNS = (NSString) faceDic.get(KEY_FACES_TAG);
                    tag = (tagNS != null) ? tagNS.toString() : null;

                    NSString bankNS = (NSString) faceDic.get(KEY_FACES_BANK);
                    bankKey = (bankNS != null) ? bankNS.toString() : null;
                }

                FaceItem face = new FaceItem();
                face.bounds = rectStr;
                face.name = tag;
                face.id = bankKey;
                face.record = quad;
                result.add(face);
            }
        }

        if (backendFriends != null) {
            // Friend entries that are null or have no name are skipped. Friend items get a name
            // and a record but no bounds or bank id.
            for (int i = 0; i < backendFriends.count(); i++) {
                NSObject nsFriend = backendFriends.objectAtIndex(i);
                NSDictionary friendDic = (NSDictionary) nsFriend;
                if (friendDic == null) {
                    continue;
                }

                NSString nsName = (NSString) friendDic.get(KEY_FRIENDS_NAME);
                if (nsName == null) {
                    continue;
                }

                String name = nsName.getContent();
                FaceItem friend = new FaceItem();
                friend.name = name;
                friend.record = quad;
                result.add(friend);
            }
        }

        return result;
    }

    /**
     * Hidden faces never count, because `getFaces` is called with `includeHidden` false. With
     * `skipDetection`, any named item counts, friends included; otherwise the item must also pass
     * `hasFace()`.
     */
    public static boolean hasTaggedFaces(@NonNull QuadRecord quad, boolean skipDetection) {
        ArrayList<FaceItem> faces = getFaces(quad, false);
        if (faces == null) {
            return false;
        }

        for (FaceItem face: faces) {
            if (skipDetection) {
                if (face.isNamed()) {
                    return true;
                }
            } else {
                if (face.hasFace() && face.isNamed()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * This method creates transformation matrix from a cropped extract to the original shot.
     *
     * @param bmp  Extracted bitmap
     */
    public static Matrix getFacesTrans(@NonNull QuadRecord quad, @NonNull Bitmap bmp) {
        // Builds the map from the quad's corners in the shot to the corners of the extracted
        // bitmap, then inverts it, so the returned matrix takes bitmap points back to shot
        // coordinates. For example, with corners (100,50), (500,50), (500,350), (100,350),
        // rotation 0 and a 400x300 bitmap, the forward map subtracts (100,50), so the result sends
        // bitmap point (0,0) to (100,50).
        float src[] = new float[8];
        float dest[] = new float[8];
        src[0] = quad.x1;
        src[1] = quad.y1;
        src[2] = quad.x2;
        src[3] = quad.y2;
        src[4] = quad.x3;
        src[5] = quad.y3;
        src[6] = quad.x4;
        src[7] = quad.y4;

        //Reorder the corners according to the rotation
        int rotation = quad.getRotation();
        if (rotation == 90) {
            src = new float[]{src[2], src[3], src[4], src[5], src[6], src[7], src[0], src[1]};
        } else if (rotation == 180) {
            src = new float[]{src[4], src[5], src[6], src[7], src[0], src[1], src[2], src[3]};
        } else if (rotation == 270) {
            src = new float[]{src[6], src[7], src[0], src[1], src[2], src[3], src[4], src[5]};
        }

        dest[0] = 0;
        dest[1] = 0;
        dest[2] = bmp.getWidth();
        dest[3] = 0;
        dest[4] = bmp.getWidth();
        dest[5] = bmp.getHeight();
        dest[6] = 0;
        dest[7] = bmp.getHeight();

        Matrix matrix = new Matrix();
        // With a point count of 3, only the first three corner pairs are used, giving an affine
        // map; the fourth corner has no effect.
        matrix.setPolyToPoly(src, 0, dest, 0, 3);
        matrix.invert(matrix);
        return matrix;
    }

    /**
     * This method removes person from bank file (faces.txt) and deletes his thumbnail
     *
     * @param bankKey unique identifier in the bank file.
     */
    public static void removePersonFromBank(@NonNull String bankKey) {
        // When there is no bank file, nothing is removed, and that includes the thumbnail. A parse
        // failure also returns before any change.
        File facesFile = getFacesFile();

        //list is empty
        if (facesFile == null || !facesFile.exists()) {
            return;
        }

        //get current people list (hash map)
        NSDictionary dicFile;
        try {
            dicFile = (NSDictionary) PropertyListParser.parse(facesFile);
        } catch (Exception e) {
            Log.e(TAG, "removePersonFromBank: can't parse faces file");
            return;
        }

        //remove person
        dicFile.remove(bankKey);

        //persist to file
        try {
            // A failed write is only logged; the thumbnail below is still deleted.
            PropertyListParser.saveAsXML(dicFile, facesFile);
        } catch (IOException e) {
            Log.e(TAG, "removePersonFromBank: Failed to write faces.txt", e);
        }

        //delete person's face thumb
        File faceThumb = new File(MetadataUtils.getMetadataDir().getPath(), getFaceThumbFromKey(bankKey));
        if (faceThumb.exists()) {
            boolean res = faceThumb.delete();
            if (res) {
                Log.i(TAG, "removePersonFromBank: face's thumb deleted successfully");
            } else {
                Log.i(TAG, "removePersonFromBank: failed to delete face's thumb");
            }
        }

    }

    /**
     * This method updates person or friend in メタデータ section and bank file (faces.txt)
     */
    public static void updateFace(@NonNull FaceItem face) {
        // Items that pass `hasFace()` are stored as rect entries and in the bank; all others are
        // stored as friends by name.
        if (face.hasFace()) {
            updatePerson(face);
        } else {
            updateFriend(face);
        }
    }

    /**
     * The entry is flagged rather than removed, so `getFaces(quad, true)` still returns it and
     * `saveFaceRectsInMetadata` still sees its rect as known. The face's bounds must match the
     * stored key string exactly.
     */
    public static void hideFace(@NonNull FaceItem face) {
        QuadRecord quad = face.record;
        NSDictionary metadata = quad.getInfo();
        NSDictionary facesDic = (NSDictionary) metadata.get(KEY_FACES);
        if (facesDic == null) {
            Log.i(TAG, "hideFace: Can't get facesDic");
            return;
        }

        NSDictionary faceDic = (NSDictionary) facesDic.get(face.bounds);
        if (faceDic == null) {
            Log.i(TAG, "hideFace: Can't find specific face");
            return;
        }

        faceDic.put(KEY_FACES_HIDDEN, true);

        quad.saveQuads();
    }

    /**
     * Returns early when the faces dictionary is missing, even for a friend. A friend is removed
     * by its first name match. A rect face keeps its key with an empty dictionary, which leaves an
     * untagged detection that `removeNotTaggedFaces` can later drop. After saving, any bank id is
     * removed from the bank.
     */
    public static void removePerson(@NonNull FaceItem face) {
        QuadRecord quad = face.record;
        NSDictionary metadata = quad.getInfo();
        NSDictionary facesDic = (NSDictionary) metadata.get(KEY_FACES);
        if (facesDic == null) {
            Log.i(TAG, "removePerson: Can't get facesDic");
            return;
        }

        if (!face.hasFace()) {
            NSArray friends = (NSArray) metadata.get(KEY_FRIENDS);
            if (friends == null) {
                Log.d(TAG, "removePerson: Can't find friends Array");
                return;
            }

            int idOfFace2Remove = -1;
            for (int i = 0; i < friends.count(); i++) {
                NSObject friendObj = friends.objectAtIndex(i);
                NSDictionary friendDic = (NSDictionary) friendObj;
                if (friendDic == null) {
                    continue;
                }

                NSString nsName = (NSString) friendDic.get(KEY_FRIENDS_NAME);
                if (nsName == null) {
                    continue;
                }

                String name = nsName.toString();
                if (name.equals(face.name)) {
                    idOfFace2Remove = i;
                    break;
                }
            }
            if (idOfFace2Remove >= 0) {
                friends.remove(idOfFace2Remove);
            }
        } else {
            // The new empty dictionary drops tag, bankKey and any Hidden flag for this rect.
            NSDictionary personDic = new NSDictionary();
            facesDic.put(face.bounds, personDic);
        }


        quad.saveQuads();

        if (face.id == null) {
            return;
        }

        MetadataUtils.removePersonFromBank(face.id);
    }

    /**
     * Returns null when the metadata directory can't be made or the file can't be parsed. Returns
     * an empty list when no bank file exists yet. Otherwise it returns every entry, newest first
     * by `lastUsed`.
     */
    public static ArrayList<FaceItem> getBankFaces() {
        ArrayList<FaceItem> result = new ArrayList<>();
        File facesFile = getFacesFile();
        if (facesFile == null) {
            return null;
        }

        if (!facesFile.exists()) { //empty bank
            return result;
        }

        NSDictionary dicFile;
        try {
            dicFile = (NSDictionary) PropertyListParser.parse(facesFile);
        } catch (Exception e) {
            Log.e(TAG, "getBankFaces: can't parse faces.txt file", e);
            return null;
        }

        if (dicFile == null) { //file is empty but exists
            return result;
        }

        Iterator<String> keys = dicFile.keySet().iterator();
        while (keys.hasNext()) {
            String bankKey = keys.next();
            NSDictionary person = (NSDictionary) dicFile.get(bankKey);

            if (person == null) {
                continue;
            }

            // An entry without LastUsed gets -1, so it sorts after any entry that has a
            // non-negative time.
            long lastUsed = -1;
            if (person.containsKey(KEY_BANK_LAST_USED)) {
                NSNumber lastUsedNum = (NSNumber) person.get(KEY_BANK_LAST_USED);
                if (lastUsedNum != null) {
                    lastUsed = lastUsedNum.longValue();
                }
            }

            String name = null;
            if (person.containsKey(KEY_BANK_NAME)) {
                NSString nameNS = (NSString) person.get(KEY_BANK_NAME);
                name = (nameNS != null) ? nameNS.toString() : null;
            }

            FaceItem bankFace = new FaceItem();
            bankFace.id = bankKey;
            bankFace.lastUsed = lastUsed;
            bankFace.name = name;
            result.add(bankFace);
        }

        result.sort(new Comparator<FaceItem>() {
            @Override
            public int compare(FaceItem o1, FaceItem o2) {
                // Negating `Long.compare`, which returns only -1, 0 or 1, gives descending order.
                // For example, `lastUsed` values 5, -1 and 9 sort as 9, 5, -1.
                return Long.compare(o1.lastUsed, o2.lastUsed) * (-1);
            }
        });

        return result;
    }

    public static void updateBackPhoto(@NonNull QuadRecord innerPhoto, String backPhotoPath) {
        // Keeps the path from its last "Photo" onward, so the stored name is relative to the
        // metadata directory where `getBackPhotoFile` resolves it. For example,
        // "/d/metadata/Photo12_back.jpg" is stored as "Photo12_back.jpg". A path without "Photo"
        // makes `substring(-1)` throw.
        String backPhotoFile = backPhotoPath.substring(backPhotoPath.lastIndexOf("Photo"));
        innerPhoto.getInfo().put(KEY_BACK_PHOTO_FILE, backPhotoFile);
        innerPhoto.saveQuads();
    }

    /**
     * Only the metadata key is removed; the back photo file itself is left in place. The change is
     * persisted by reloading the quad list, replacing the entry at `quad.index` with this record,
     * and rewriting the file.
     */
    public static void removeBackPhoto(@NonNull QuadRecord quad) {
        NSDictionary metadata = quad.getInfo();
        metadata.remove(KEY_BACK_PHOTO_FILE);

        ArrayList<QuadRecord> quads = quad.loadQuads();
        quads.set(quad.index, quad);

        File result = quad.getQuadsFile();
        QuadRecord.writeQuads(result, quads);
    }


    /**
     * Drops rect entries whose dictionary is missing or empty. An entry holding only a Hidden flag
     * is kept. The change is not saved here, so the caller must persist the quads.
     */
    public static void removeNotTaggedFaces(@NonNull QuadRecord quad) {
        NSDictionary metadata = quad.getInfo();
        NSDictionary facesDic = (NSDictionary) metadata.get(KEY_FACES);
        if (facesDic == null) {
            return;
        }

        // Keys are collected first and removed afterwards, so the dictionary is not changed while
        // it is being walked by index.
        ArrayList<String> keysToRemove = new ArrayList<>();
        for (int i = 0; i < facesDic.keySet().size(); i++) {
            String key = facesDic.allKeys()[i];
            NSDictionary faceDic = (NSDictionary) facesDic.get(key);

            if (faceDic == null || faceDic.size() <= 0) {
                keysToRemove.add(key);
            }
        }

        for (String keyToRemove: keysToRemove) {
            facesDic.remove(keyToRemove);
        }

    }

    /**
     * Creates the directory on demand; the result of `mkdirs` is not checked, so `getFacesFile`
     * checks existence again.
     */
    public static File getMetadataDir() {
        File dir = Prefs.instance.getDirectory();
        File metadataDir = new File(dir, METADATA_DIR);
        if (!metadataDir.exists()) {
            metadataDir.mkdirs();
        }
        return metadataDir;
    }

    /**
     * Writes the whole `quads` list to this quad's path, so the list must contain this quad's
     * record for the change to persist. An empty rect list still stores a faces dictionary and
     * writes, which gives the other face methods a dictionary to edit. Otherwise it writes only
     * when at least one rect was added.
     */
    public static void saveFaceRectsInMetadata(@NonNull QuadRecord quad, @NonNull ArrayList<QuadRecord> quads, @NonNull ArrayList<Rect> facesRects) {
        NSDictionary metadata = quad.getInfo();
        NSDictionary faceDic = (NSDictionary) metadata.get(KEY_FACES);
        if (faceDic == null) {
            faceDic = new NSDictionary();
        }

        if (facesRects.size() == 0) {
            metadata.put(KEY_FACES, faceDic);
            File result = new File(quad.getQuadsPath());
            QuadRecord.writeQuads(result, quads);
            return;
        }

        boolean hasFoundNewFace = false;

        for (Rect r: facesRects) {
            // The key set is read again for each rect, so rects added earlier in this call are
            // also compared against. Two near-identical rects in the input therefore produce one
            // entry.
            Iterator<String> faces = faceDic.keySet().iterator();
            boolean isNewFace = true;

            while (faces.hasNext()) {
                String currFaceRect = faces.next();
                // A stored key that can't be parsed gives null, and `isTheSameFace` never matches
                // null.
                Rect rect = getRectFromStr(currFaceRect);

                if (isTheSameFace(r, rect)) {
                    isNewFace = false;
                    break;
                }
            }

            if (isNewFace) {
                hasFoundNewFace = true;
                String rectStr = rectToString(r);
                NSDictionary newFaceDic = new NSDictionary();
                faceDic.put(rectStr, newFaceDic);
            }
        }

        if (hasFoundNewFace) {
            metadata.put(KEY_FACES, faceDic);
            File result = new File(quad.getQuadsPath());
            QuadRecord.writeQuads(result, quads);
        }
    }

    /**
     * Parses the "{{x, y}, {w, h}}" text that `rectToString` writes into a `Rect` of left, top,
     * right and bottom. For example, "{{10, 20}, {30, 40}}" becomes `Rect(10, 20, 40, 60)`.
     * Fractions are cut toward zero, so 12.7 becomes 12. Malformed text is logged and gives null.
     */
    public static Rect getRectFromStr(String rectStr) {
        if (rectStr == null) {
            return null;
        }

        try {
            String[] coords = new String[4]; // 0->x, 1->y, 2->width, 3->height
            coords[0] = rectStr.substring(2, rectStr.indexOf(","));
            coords[1] = rectStr.substring(rectStr.indexOf(",") + 2, rectStr.indexOf("}"));

            coords[2] = rectStr.substring(rectStr.lastIndexOf("{") + 1, rectStr.lastIndexOf(","));
            // The end index `length() - 2` skips the closing "}}".
            coords[3] = rectStr.substring(rectStr.lastIndexOf(",") + 2, rectStr.length() - 2);

            int[] coordsInt = new int[4];
            for (int i = 0; i < coords.length; i++) {
                float f = Float.parseFloat(coords[i]);
                coordsInt[i] = (int) f;
            }

            return new Rect(coordsInt[0], coordsInt[1],
                    coordsInt[0] + coordsInt[2], coordsInt[1] + coordsInt[3]);
        } catch (Exception e ) {
            Log.e(TAG, "getRectFromStr: ", e);
            return null;
        }

    }

    /**
     * Two rects count as one face when their intersection area is more than 0.7 of the area of the
     * box enclosing both. Note that this is the enclosing box, not the combined shape. For
     * example, (0,0,100,100) and (10,10,110,110) give 8100/12100 ≈ 0.67, which is not the same
     * face. A shift of 5 gives 9025/11025 ≈ 0.82, which is the same face.
     */
    private static boolean isTheSameFace(@Nullable Rect left, @Nullable Rect right) {
        boolean result = false;
        if (left == null || right == null) {
            return result;
        }

        Rect union = new Rect(left);
        union.union(right);
        int unionArea = union.width() * union.height();

        Rect inter = new Rect();
        // When the rects don't overlap, `setIntersect` leaves `inter` empty, so the area is 0 and
        // the result is false.
        inter.setIntersect(left, right);
        int interArea = inter.width() * inter.height();
        if (interArea > 0 && ((float) interArea) / unionArea > 0.7) {
            result = true;
        }

        return result;
    }

    /**
     * Writes origin and size rather than corners, in the exact form that `getRectFromStr` parses
     * back. For example, `Rect(10, 20, 40, 60)` becomes "{{10, 20}, {30, 40}}".
     */
    public static String rectToString(Rect r) {
        int x = r.left;
        int y = r.top;
        int w = r.width();
        int h = r.height();

        int[] coords = {x, y, w, h};
        return "{{" + coords[0] + ", " + coords[1] + "}, {" + coords[2] + ", " + coords[3] + "}}";
    }

    /**
     * Replaces the photo's face entry with one that holds only bankKey and tag, which drops any
     * Hidden flag, and saves. When the face has an id, it then overwrites that key's bank entry
     * with `lastUsed` and name. A bank parse or write failure returns after the photo has already
     * been saved.
     */
    private static void updatePerson(@NonNull FaceItem face) {
        //updated face in photo meta
        QuadRecord quad = face.record;
        NSDictionary metadata = quad.getInfo();
        NSDictionary facesDic = (NSDictionary) metadata.get(KEY_FACES);
        if (facesDic == null) {
            Log.i(TAG, "updateFace: Can't find facesDict");
            return;
        }

        NSDictionary faceDic = new NSDictionary();
        faceDic.put(KEY_FACES_BANK, face.id);
        faceDic.put(KEY_FACES_TAG, face.name);

        facesDic.put(face.bounds, faceDic);

        quad.saveQuads();

        if (face.id == null) {
            return;
        }

        String finalKey = face.id;

        File facesFile = getFacesFile();
        if (facesFile == null) {
            Log.i(TAG, "updateFace: Can't get faces file");
            return;
        }

        NSDictionary dicFile = new NSDictionary();
        if (facesFile.exists()) {
            try {
                dicFile = (NSDictionary) PropertyListParser.parse(facesFile);
            } catch (Exception e) {
                Log.e(TAG, "updateFace: can't parse faces file");
                return;
            }
        }

        NSDictionary fileFace = new NSDictionary();
        fileFace.put(KEY_BANK_LAST_USED, face.lastUsed);
        fileFace.put(KEY_BANK_NAME, face.name);

        dicFile.put(finalKey, fileFace);

        try {
            PropertyListParser.saveAsXML(dicFile, facesFile);
        } catch (IOException e) {
            Log.e(TAG, "updateFacesInBank: Failed to write faces.txt", e);
            return;
        }


        File faceThumb = new File(getMetadataDir(), getFaceThumbFromKey(face.id));
        // The thumbnail is written only when absent, so an existing thumbnail for this key is
        // never replaced.
        if (!faceThumb.exists()) { //if the thumb file doesn't exists, then save it
            Quad.saveThumb(face.thumbnail, faceThumb.getPath());
        }

    }

    /**
     * Maps each rect with the `getFacesTrans` matrix. `mapRect` takes the bounding box of the
     * mapped rect, and `round` writes the result back into the same `Rect`. The returned list
     * therefore holds the caller's own `Rect` objects, now rewritten in shot coordinates.
     */
    public static ArrayList<Rect> convertFacesToShotCoords(ArrayList<Rect> facesRects, QuadRecord innerPhoto, Bitmap bmp) {
        Matrix transMat = getFacesTrans(innerPhoto, bmp);
        ArrayList<Rect> result = new ArrayList<>(facesRects.size());
        RectF tempRectF = new RectF();
        for (android.graphics.Rect r: facesRects) {
            tempRectF.set(r);
            transMat.mapRect(tempRectF);
            tempRectF.round(r);
            result.add(r);
        }

        return result;
    }

    /**
     * Splits at the first underscore and rejoins the parts with "inner" and "thumb.jpg", so the
     * result is the key plus "_inner_thumb.jpg". For example, "Photo3_10_20_30_40" becomes
     * "Photo3_10_20_30_40_inner_thumb.jpg". A key without an underscore makes `substring` throw.
     */
    public static String getFaceThumbFromKey(String bankKey) {
        int nameEnd = bankKey.indexOf("_");
        String name = bankKey.substring(0, nameEnd);
        String coords = bankKey.substring(nameEnd + 1);
        return TextUtils.join("_", new String[] {name, coords, "inner", "thumb.jpg"});
    }

    public static String createBankKey(android.graphics.Rect rect, String name) {
        // Takes the name from its last "Photo" up to its first "_inner", and needs both in that
        // order. For example, "/d/Photo3_inner.jpg" with `Rect(10, 20, 40, 60)` gives
        // "Photo3_10_20_30_40".
        String baseName = name.substring(name.lastIndexOf("Photo"), name.indexOf("_inner"));

        return baseName + "_" + rect.left + "_" + rect.top + "_" + rect.width() + "_" + rect.height();
    }

    /**
     * Matches an existing friend by `nameBeforeChange` and renames the first match. If nothing
     * matches, it appends a new entry. If there are no friends yet, it creates a one-element
     * array. Every path saves.
     */
    private static void updateFriend(@NonNull FaceItem face) {
        QuadRecord quad = face.record;
        NSDictionary metadata = quad.getInfo();
        NSArray friends = (NSArray) metadata.get(KEY_FRIENDS);
        if (friends == null || friends.count() == 0) { //no friends yet in this photo
            NSDictionary[] friendsArr = new NSDictionary[1];
            NSDictionary newFriend = new NSDictionary();
            newFriend.put(KEY_FRIENDS_NAME, face.name);
            friendsArr[0] = newFriend;
            NSArray friendsSet = new NSArray(friendsArr);
            metadata.put(KEY_FRIENDS, friendsSet);
            quad.saveQuads();
        } else {
            boolean addNew = true;
            for (int i = 0; i < friends.count(); i++) {
                NSDictionary nsFriend = (NSDictionary) friends.objectAtIndex(i);
                NSString nsName = (NSString) nsFriend.get(KEY_FRIENDS_NAME);
                if (nsName != null && nsName.getContent().equals(face.nameBeforeChange)) { //found friend
                    nsFriend.put(KEY_FRIENDS_NAME, face.name);
                    addNew = false;
                    break;
                }
            }

            if (addNew) {
                NSDictionary newFriend = new NSDictionary();
                newFriend.put(KEY_FRIENDS_NAME, face.name);
                // `NSArray` has a fixed length, so appending means copying into an array one
                // longer and storing the new `NSArray` in place of the old one.
                NSObject[] grown = java.util.Arrays.copyOf(friends.getArray(), friends.count() + 1);
                grown[friends.count()] = newFriend;
                metadata.put(KEY_FRIENDS, new NSArray(grown));
            }

            quad.saveQuads();
        }
    }

    /**
     * True when the part of the bank key before its first underscore (the "Photo..." base from
     * `createBankKey`) appears anywhere in the record's shot path. A null record, path or id gives
     * false.
     */
    public static boolean isFaceFromExtracted(FaceItem face) {
        QuadRecord innerPhoto = face.record;
        if (innerPhoto == null) {
            return false;
        }

        String name = innerPhoto.getShotPath();
        if (name == null) {
            return false;
        }

        String faceKey = face.id;
        if (faceKey == null) {
            return false;
        }

        String newName = faceKey.substring(0, faceKey.indexOf("_"));

        return name.contains(newName);
    }

    /**
     * Returns null when there is no Friends key and a list otherwise. If any entry fails, for
     * example through a wrong type or a missing name, the names gathered so far are returned; with
     * friends A and then one without a name, the result is [A].
     */
    public static List<String> getPeople(NSDictionary metadata) {
        List<String> result = null;
        try {
            boolean hasFriends = metadata.containsKey(KEY_FRIENDS);
            if (!hasFriends) {
                return result;
            }

            result = new LinkedList<>();

            NSArray friends = (NSArray) metadata.get(KEY_FRIENDS);
            int friendsNum = (friends != null) ? friends.count() : 0;
            for (int i = 0; i < friendsNum; i++) {
                NSDictionary friend = (NSDictionary) friends.objectAtIndex(i);
                result.add((String) friend.get(KEY_FRIENDS_NAME).toJavaObject());
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * Counts as audio only when the AudioFile value's string form is non-empty.
     */
    public static boolean hasAudio(NSDictionary metadata) {
        NSObject obj = metadata.get(KEY_AUDIO_FILE);
        return obj != null && !TextUtils.isEmpty(obj.toString());
    }

    /**
     * A non-empty plain-string place is returned as the name, and `getPlaceId` returns the same
     * string as the ID. An empty string falls through and gives null, because it is not a
     * dictionary.
     */
    public static String getPlaceName(NSDictionary metadata) {
        NSObject placeObj = metadata.get(KEY_PLACE);
        if (placeObj instanceof NSString) {
            String placeStr = (String) ((NSString) placeObj).toJavaObject();
            if (!TextUtils.isEmpty(placeStr)) {
                return placeStr;
            }
        }
        if (!(placeObj instanceof NSDictionary)) {
            return null;
        }

        NSString placeStr = (NSString) ((NSDictionary) placeObj).get(KEY_PLACE_NAME);
        if (placeStr == null) {
            return null;
        }

        return (String) placeStr.toJavaObject();
    }

    public static String getPlaceId(NSDictionary metadata) {
        NSObject placeObj = metadata.get(KEY_PLACE);
        if (placeObj instanceof NSString) {
            String placeStr = (String) ((NSString) placeObj).toJavaObject();
            if (!TextUtils.isEmpty(placeStr)) {
                return placeStr;
            }
        }

        if (!(placeObj instanceof NSDictionary)) {
            return null;
        }

        NSString placeStr = (NSString) ((NSDictionary) placeObj).get(KEY_PLACE_ID);
        if (placeStr == null) {
            return null;
        }

        return (String) placeStr.toJavaObject();
    }

    /**
     * A date stored as a range (a "to" year) is not known exactly.
     */
    public static boolean isDateUncertain(NSDictionary metadata) {
        return getToYear(metadata) > 0;
    }

    /**
     * Like the other date getters, this returns 0 when the key is absent.
     */
    public static int getYear(NSDictionary metadata) {
        return getInt(metadata, KEY_YEAR);
    }

    public static int getMonth(NSDictionary metadata) {
        return getInt(metadata, KEY_MONTH);
    }

    public static int getDay(NSDictionary metadata) {
        return getInt(metadata, KEY_DAY);
    }

    public static String getTitle(NSDictionary metadata) {
        return getString(metadata, KEY_TITLE);
    }

    /**
     * These setters change only the in-memory dictionary, so callers must persist the quads
     * themselves.
     */
    public static void setTitle(NSDictionary metadata, String title) {
        metadata.put(KEY_TITLE, title);
    }

    /**
     * The "From" setters write the plain Year, Month and Day keys that `getYear`, `getMonth` and
     * `getDay` read.
     */
    public static void setFromYear(NSDictionary metadata, int year) {
        metadata.put(KEY_YEAR, year);
    }

    public static void setFromMonth(NSDictionary metadata, int month) {
        metadata.put(KEY_MONTH, month);
    }

    public static void setFromDay(NSDictionary metadata, int day) {
        metadata.put(KEY_DAY, day);
    }

    public static void setToYear(NSDictionary metadata, int year) {
        metadata.put(KEY_TO_YEAR, year);
    }

    public static void setToMonth(NSDictionary metadata, int month) {
        metadata.put(KEY_TO_MONTH, month);
    }

    public static void setToDay(NSDictionary metadata, int day) {
        metadata.put(KEY_TO_DAY, day);
    }

    public static void setPlace(NSDictionary metadata, NSDictionary place) {
        metadata.put(KEY_PLACE, place);
    }

    public static int getToYear(NSDictionary metadata) {
        return getInt(metadata, KEY_TO_YEAR);
    }

    public static int getToMonth(NSDictionary metadata) {
        return getInt(metadata, KEY_TO_MONTH);
    }

    public static int getToDay(NSDictionary metadata) {
        return getInt(metadata, KEY_TO_DAY);
    }

    /**
     * Null and empty strings are treated as equal; any other value needs an exact match.
     */
    private static boolean compareString(String left, String right) {
        if (TextUtils.isEmpty(left)) {
            return TextUtils.isEmpty(right);
        }
        return left.equals(right);
    }

    /**
     * Missing keys read as 0 on both sides, so a missing key equals a stored 0.
     */
    private static boolean compareNumber(NSDictionary left, NSDictionary right, String key) {
        return getInt(left, key) == getInt(right, key);
    }

    public static boolean hasAttachment(QuadRecord innerPhoto) {
        return MetadataUtils.hasAudio(innerPhoto.getInfo()) || MetadataUtils.hasBackPhoto(innerPhoto);
    }

    /**
     * Checks for the thumbnail form of the back photo, made by swapping the JPG suffix for the
     * thumb suffix in its path. A back photo therefore counts only once that thumbnail exists.
     */
    public static boolean hasBackPhoto(QuadRecord innerPhoto) {
        File backFile = getBackPhotoFile(innerPhoto);
        if (backFile == null) {
            return false;
        }

        backFile = new File(backFile.getPath().replace(Quad.SUFFIX_JPG, Quad.SUFFIX_THUMB));
        return backFile.exists();
    }

    /**
     * Resolves the stored relative name under the metadata directory without checking that the
     * file exists.
     */
    @Nullable
    public static File getBackPhotoFile(QuadRecord innerPhoto) {
        NSString backPhoto = (NSString) innerPhoto.getInfo().get(KEY_BACK_PHOTO_FILE);
        if (backPhoto != null && !backPhoto.toString().isEmpty()) {
            String backPhotoPath = backPhoto.toString();
            return new File(getMetadataDir(), backPhotoPath);
        }
        return null;
    }

    /**
     * The photo's XMP sidecar, beside its extracted image; it may not exist.
     */
    public static File getMetadataFile(QuadRecord quad) {
        return new File(quad.getBasePath() + quad.getExtractedShotSuffix() + ".xmp");
    }

    /**
     * The photo's XMP sidecar when it has one, here or in its cloud backup (known to the sync
     * store); null otherwise.
     */
    public static File getSidecarFile(QuadRecord quad) {
        // Looks for the local file first. Otherwise, when an uploader with a user exists, it asks
        // the sync store for a last-modified time on the file's S3 key; since `&&` binds tighter
        // than `||`, this remote check runs only when the local file is absent.
        File file = getMetadataFile(quad);
        unnamed.CloudUploader uploader = unnamed.CloudUploader.instance;
        if (file.exists() || uploader != null && uploader.userId != null
                && uploader.syncStore.getLastModified(uploader.getS3Key(file)) != null) {
            return file;
        }
        return null;
    }

    /**
     * The value is cast to String, so this expects a string-typed entry under the key.
     */
    public static String getString(NSDictionary nsDic, String key) {
        if (nsDic.containsKey(key)) {
            NSObject title = nsDic.get(key);
            if (title != null) {
                return (String) title.toJavaObject();
            }
        }

        return null;
    }

    /**
     * A null dictionary or a missing key gives 0; a number outside int range is narrowed by
     * `intValue()`.
     */
    public static int getInt(@Nullable NSDictionary nsDic, String key) {
        if (nsDic == null) {
            return 0;
        }

        NSNumber number = (NSNumber) nsDic.get(key);
        if (number == null) {
            return 0;
        }

        return number.intValue();
    }

    /**
     * `getMetadataDir` already tries `mkdirs`, so this branch runs only when that failed. If a
     * second `mkdir` also fails, it returns null, which the bank methods treat as unavailable.
     */
    public static File getFacesFile() {
        File metadataDir = getMetadataDir();
        if (!metadataDir.exists()) {
            if (metadataDir.mkdir()) {
                Log.d(TAG, "getBankFaces: metadata directory created");
            } else {
                return null;
            }
        }

        return new File(metadataDir, FACES_FILE);
    }

    /**
     * Stored as 1 or 0 for `getFavorite` to read; not saved here.
     */
    public static void favoritePhoto(@NonNull QuadRecord innerPhoto, boolean isFavorite) {
        innerPhoto.getInfo().put(KEY_HEART, isFavorite ? 1 : 0);
    }

    /**
     * Stored as a boolean, a form that `getDiscovery` accepts alongside the integer form; not
     * saved here.
     */
    public static void setDiscovery(@NonNull QuadRecord quad, boolean isDiscovery) {
        quad.getInfo().put(KEY_DISCOVERY, isDiscovery);
    }
}
