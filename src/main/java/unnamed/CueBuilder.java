/*
 * Collects cue settings through public fields and turns them into a Cue in build. Unset position,
 * anchor and line are filled in from the text alignment code. Codes 1 to 5 choose the layout
 * alignment, and any other code logs a warning. The size is capped to what fits beside the chosen
 * anchor.
 */
package unnamed;

import android.text.Layout;

public final class CueBuilder {
    public int textAlignment;
    public long startTime;
    public long endTime;
    public CharSequence text;
    public int positionAnchor;
    public float size;
    public int verticalType;
    public float line;
    public int lineType;
    public int lineAnchor;
    public float position;

    // -3.4028235E38F (negative Float.MAX_VALUE) marks a float value that has not been set.
    public CueBuilder() {
        this.startTime = 0L;
        this.endTime = 0L;
        this.textAlignment = 2;
        this.line = -3.4028235E38F;
        this.lineType = 1;
        this.lineAnchor = 0;
        this.position = -3.4028235E38F;
        // Integer.MIN_VALUE marks an unset anchor or vertical type.
        this.positionAnchor = Integer.MIN_VALUE;
        this.size = 1.0f;
        this.verticalType = Integer.MIN_VALUE;
    }

    public final Cue build() {
        float currentPosition = this.position;
        float computedLine = -3.4028235E38F;
        // An unset position defaults from the alignment: code 4 gives 0.0, code 5 gives 1.0, and
        // any other code gives 0.5.
        if (currentPosition == -3.4028235E38F) {
            int align = this.textAlignment;
            if (align != 4) {
                if (align != 5) {
                    currentPosition = 0.5f;
                } else {
                    currentPosition = 1.0f;
                }
            } else {
                currentPosition = 0.0f;
            }
        }
        int anchor = this.positionAnchor;
        // An unset anchor defaults from the alignment: codes 1 and 4 give 0, codes 3 and 5 give 2,
        // and any other code gives 1.
        if (anchor == Integer.MIN_VALUE) {
            int align = this.textAlignment;
            if (align != 1) {
                if (align != 3) {
                    if (align == 4) {
                        anchor = 0;
                    } else if (align != 5) {
                        anchor = 1;
                    } else {
                        anchor = 2;
                    }
                } else {
                    anchor = 2;
                }
            } else {
                anchor = 0;
            }
        }
        Cue cue = new Cue();
        int align = this.textAlignment;
        // Codes 1 and 4 map to ALIGN_NORMAL, 2 to ALIGN_CENTER, and 3 and 5 to ALIGN_OPPOSITE. Any
        // other code logs a warning and leaves the alignment null.
        if (align != 1) {
            if (align != 2) {
                if (align != 3) {
                    if (align == 4) {
                        cue.textAlignment = Layout.Alignment.ALIGN_NORMAL;
                    } else if (align != 5) {
                        int stringId = align;
                        StringUtils.logWarning(stringId, "Unknown textAlignment: ", "WebvttCueParser");
                        cue.textAlignment = null;
                    } else {
                        cue.textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                    }
                } else {
                    cue.textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                }
            } else {
                cue.textAlignment = Layout.Alignment.ALIGN_CENTER;
            }
        } else {
            cue.textAlignment = Layout.Alignment.ALIGN_NORMAL;
        }
        float lineValue = this.line;
        int type = this.lineType;
        if (lineValue == -3.4028235E38F || type != 0 || !(lineValue < 0.0f) && !(lineValue > 1.0f)) {
            if (lineValue != -3.4028235E38F) {
                computedLine = lineValue;
            } else if (type == 0) {
                computedLine = 1.0f;
            }
        } else {
            computedLine = 1.0f;
        }
        cue.line = computedLine;
        cue.lineType = type;
        cue.lineAnchor = lineAnchor;
        cue.position = currentPosition;
        cue.positionAnchor = anchor;

        // Largest size that still fits on screen for the given anchor.
        float maxSize = currentPosition;
        // Examples at position 0.3: anchor 1 allows 0.6, anchor 0 allows 0.7, and anchor 2 allows
        // 0.3. An anchor outside 0 to 2 fails.
        switch (anchor) {
            case 0: {
                maxSize = 1.0f - currentPosition;
                break;
            }
            case 1: {
                if (currentPosition <= 0.5f) {
                    maxSize = currentPosition * 2.0f;
                } else {
                    maxSize = (1.0f - currentPosition) * 2.0f;
                }
                break;
            }
            case 2: {
                break;
            }
            default: {
                ThrowHelpers.fail(String.valueOf(anchor));
                return null;
            }
        }

        // The requested size, 1.0 by default, is capped by that limit, so a default size at
        // position 0.3 with anchor 1 becomes 0.6.
        cue.size = Math.min(size, maxSize);
        cue.verticalType = verticalType;

        CharSequence textSeq = this.text;
        // Text is copied only when it is set; otherwise the Cue keeps its own text.
        if (textSeq != null) {
            cue.text = textSeq;
        }

        return cue;
    }
}
