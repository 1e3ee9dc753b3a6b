/*
 * Holds two non-negative lengths and applies them to an EditorState by first moving the selection
 * end forward by lengthAfterCursor, capped at the text length, and then setting the start to that
 * end minus lengthBeforeCursor, floored at 0. Both steps guard against int overflow. equals,
 * hashCode and toString treat the two lengths as a value.
 */
package unnamed;

public final class DeleteSurroundingTextCommand implements TextCommand {

    public final int lengthBeforeCursor;
    public final int lengthAfterCursor;

    public DeleteSurroundingTextCommand(int lengthBeforeCursor, int lengthAfterCursor) {
        this.lengthBeforeCursor = lengthBeforeCursor;
        this.lengthAfterCursor = lengthAfterCursor;
        // Both fields are assigned before the check, and a negative value is passed to
        // Preconditions.check with both numbers in the message.
        boolean cond = lengthBeforeCursor >= 0 && lengthAfterCursor >= 0;
        if (!cond) {
            Preconditions.check("Expected lengthBeforeCursor and lengthAfterCursor to be non-negative, "
                    + "were " + lengthBeforeCursor + " and " + lengthAfterCursor + " respectively.");
        }
    }

    public final void apply(EditorState state) {
        int start = state.selectionEnd;
        TextSource text = (TextSource) state.text;
        // Example: selectionEnd 5, lengthAfterCursor 3 and text length 6 give 8, which is capped
        // to 6. The sign test below flags overflow the way Math.addExact does, when the sum's sign
        // differs from both operands.
        int max = start + this.lengthAfterCursor;

        // on int overflow fall back to the text length
        if (((start ^ max) & (this.lengthAfterCursor ^ max)) < 0) {
            max = text.length();
        }
        max = Math.min(max, text.length());
        state.setSelection(state.selectionStart, max);

        max = state.selectionEnd;
        // The start is taken from the end the state reports after setSelection. Example: end 6 and
        // lengthBeforeCursor 10 give -4, which is raised to 0. The overflow test mirrors
        // Math.subtractExact.
        start = max - this.lengthBeforeCursor;

        // on int overflow fall back to 0
        if (((max ^ start) & (this.lengthBeforeCursor ^ max)) < 0) {
            start = 0;
        }
        max = Math.max(0, start);
        state.setSelection(max, state.selectionEnd);
    }

    public final boolean equals(Object other) {
        boolean result2 = true;
        if (this != other) {
            if (!(other instanceof DeleteSurroundingTextCommand)) {
                result2 = false;
            } else {
                DeleteSurroundingTextCommand textCommand = (DeleteSurroundingTextCommand)other;
                if (this.lengthBeforeCursor != textCommand.lengthBeforeCursor) {
                    result2 = false;
                } else if (this.lengthAfterCursor != textCommand.lengthAfterCursor) {
                    result2 = false;
                }
            }
        }

        return result2;
    }

    public final int hashCode() {
        // Example: lengths 1 and 2 hash to 33.
        return this.lengthBeforeCursor * 31 + this.lengthAfterCursor;
    }

    public final String toString() {
        StringBuilder result2 = new StringBuilder();
        result2.append("DeleteSurroundingTextCommand(lengthBeforeCursor=");
        result2.append(this.lengthBeforeCursor);
        result2.append(", lengthAfterCursor=");
        result2.append(this.lengthAfterCursor);
        result2.append(')');
        return result2.toString();
    }
}
