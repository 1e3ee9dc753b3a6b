/*
 * Holds one face in a shot: its rectangle as a string key, optional name, bank key, the QuadRecord
 * it belongs to, a hide flag, a last-used time and a thumbnail decoded on demand. The constructors
 * cover an empty face, a face found in a shot, and a bank entry with no rectangle. hasFace and
 * isTagged depend only on whether rectKey and name are null. The bank key is built from the parsed
 * rectangle and the quad's shot path, and the thumbnail path is built from the bank key.
 */
package com.dordanor.SingleShot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import unnamed.QuadRecord;
import com.dordanor.Utilities.MetadataUtils;

import java.io.File;

public class Face {

    private Bitmap bitmap;
    private File thumbFile;
    private String rectKey;
    private String name;
    private String nameBeforeChange;
    private long lastUsed;
    private String bankKey;
    private QuadRecord quad;
    private boolean hide;

    public Face() {}

    public Face(String rectKey, String name, String bankKey, QuadRecord quad) {
        this.rectKey = rectKey;
        this.name = name;
        this.bankKey = bankKey;
        this.quad = quad;
    }

    public Face(String bankKey, long lastUsed, String name) {
        this.bankKey = bankKey;
        this.lastUsed = lastUsed;
        this.name = name;
    }

    /**
     * Returns null and keeps any previous key if rectKey does not parse to a rectangle. Otherwise
     * quad must be set, because its shot path is part of the key.
     */
    public String createBankKey() {
        Rect rect = MetadataUtils.getRectFromStr(rectKey);
        if (rect == null) {
            return null;
        }
        bankKey = MetadataUtils.createBankKey(rect, quad.getShotPath());
        return bankKey;
    }

    /**
     * The file name comes from bankKey, so it follows whatever key the face currently holds.
     */
    public File createThumbFile() {
        thumbFile = new File(MetadataUtils.getMetadataDir().getPath(), MetadataUtils.getFaceThumbFromKey(bankKey));
        return thumbFile;
    }
    /**
     * Called on a background thread by the edit panel's grid. BitmapFactory.decodeFile returns
     * null for a missing or undecodable file, which leaves bitmap null.
     */
    public void decodeBitmap() {
        thumbFile = createThumbFile();
        bitmap = BitmapFactory.decodeFile(thumbFile.getPath());
    }

    public String getBankKey() {
        return bankKey;
    }
    public Bitmap getBitmap() {
        return bitmap;
    }
    public Rect getFaceRect() { return MetadataUtils.getRectFromStr(rectKey);}
    public float getLastUsed() {
        return lastUsed;
    }
    public String getName() {
        return name;
    }
    public String getNameBeforeChange() {
        return nameBeforeChange;
    }
    public QuadRecord getQuad() {
        return quad;
    }
    public String getRectKey() {
        return rectKey;
    }
    public File getThumbFile() {
        return thumbFile;
    }
    public boolean hasFace() {
        return rectKey != null;
    }
    public boolean isHide() {
        return hide;
    }
    public boolean isTagged() {
        return name != null;
    }
    public void setBankKey(String bankKey) {
        this.bankKey = bankKey;
    }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    public void setHide(boolean hide) {
        this.hide = hide;
    }
    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }
    /**
     * Each call overwrites nameBeforeChange. For example, null to "Ann" and then "Ann" to "Bo"
     * leaves nameBeforeChange as "Ann".
     */
    public void setName(String name) {
        nameBeforeChange = this.name;
        this.name = name;
    }
    public void setNameBeforeChange(String nameBeforeChange) {
        this.nameBeforeChange = nameBeforeChange;
    }
    public void setQuad(QuadRecord quad) {
        this.quad = quad;
    }
    public void setRectKey(String rectKey) {
        this.rectKey = rectKey;
    }
    public void setThumbFile(File thumbFile) {
        this.thumbFile = thumbFile;
    }
}
