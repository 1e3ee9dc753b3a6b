/*
 * Turns path data strings such as M1,2L3,4Z into PathNode commands, each holding its letter and
 * the numbers that follow it. parsePathData cuts the string at command letters, parseFloats reads
 * the numbers of one segment, and resizeArray trims the scratch array to the count read. A
 * malformed number is reported and makes the whole parse return null.
 */
package unnamed;

import java.util.ArrayList;

public abstract class PathParser {
    public static final NamedMarker REMOVED_TASK = new NamedMarker("REMOVED_TASK", 7);
    public static final NamedMarker CLOSED_EMPTY = new NamedMarker("CLOSED_EMPTY", 7);

    /**
     * Copies the first min(newLength, source.length) values into a new array, leaving any extra
     * slots at 0; a negative size is reported and yields null.
     */
    public static float[] resizeArray(int newLength, float[] source) {
        if (newLength < 0) {
            ErrorUtils.reportNegativeSize();
            return null;
        }
        int length = source.length;
        if (length < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int copyLength = Math.min(newLength, length);
        float[] result = new float[newLength];
        System.arraycopy(source, 0, result, 0, copyLength);
        return result;
    }

    public static PathNode[] parsePathData(String pathData) {
        ArrayList<PathNode> paths = new ArrayList<>();
        int start = 0;
        int end;

        // end starts at 1 because the first command letter is at start 0; after each segment,
        // start moves to the letter found and end++ steps past it.
        for (end = 1; end < pathData.length(); end++) {
            // Find the next command letter; 'e' and 'E' belong to numbers
            end = indexOfWhitespaceOrBoundary(pathData, end);
            String segment = pathData.substring(start, end).trim();
            
            if (!segment.isEmpty()) {
                float[] values;
                
                // z and Z close the path and take no numbers.
                if (segment.charAt(0) == 'z' || segment.charAt(0) == 'Z') {
                    values = new float[0];
                } else {
                    try {
                        values = parseFloats(segment);
                    } catch (NumberFormatException e) {
                        ErrorUtils.report(StringUtils.join("error in parsing \"", segment, "\""), e);
                        return null;
                    }
                }
                
                char command = segment.charAt(0);
                paths.add(new PathNode(command, values));
            }
            
            // Advance start for next iteration
            start = end;
        }

        // Handle remaining command character at end
        if (end - start == 1 && start < pathData.length()) {
            // The loop misses a single trailing letter: in M1,2L3,4Z, start stops on the Z at 8
            // with end at 9, so Z is added here without values. When the string ends in numbers,
            // start equals the length and nothing is added.
            char command = pathData.charAt(start);
            paths.add(new PathNode(command, new float[0]));
        }

        return paths.toArray(new PathNode[0]);
    }
    
    /**
     * Returns the index of the next ASCII letter other than e or E, at or after position, or the
     * length if there is none.
     */
    private static int indexOfWhitespaceOrBoundary(String data, int position) {
        int pos = position;
        
        // (c - 90) * (c - 65) <= 0 holds exactly for A to Z, and the second test does the same for
        // a to z; for example, 'C' gives -23 * 2 = -46.
        while (pos < data.length()) {
            char c = data.charAt(pos);
            
            // Check for command letters (case insensitive)
            if ((c - 90) * (c - 65) <= 0 || (c - 122) * (c - 97) <= 0) {
                // Special case: 'e' or 'E' in number like "1e-5"
                if (c == 'e' || c == 'E') {
                    pos++;
                    continue;
                }
                break;
            }
            
            pos++;
        }
        
        return pos;
    }
    
    /**
     * Reads the numbers after the segment's first character into temp, which is sized to the input
     * length as an upper bound on the count. A number ends at a comma or space, which is then
     * skipped, at a minus that is neither at its start nor after e or E, or at a second dot; in
     * the last two cases the next number starts right there. Example: L3-4.5.6 gives 3, -4.5 and
     * 0.6.
     */
    private static float[] parseFloats(String input) throws NumberFormatException {
        float[] temp = new float[input.length()];
        int validIndex = 0;
        boolean seenDot = false;
        boolean sawE = false;
        
        int pos = 1; // Skip the command character
        
        while (pos < input.length()) {
            // Parse next number
            sawE = false;
            seenDot = false;
            int endPos = pos;
            int expectedEnd = 0;
            int numberEnd = 0;
            
            while (endPos < input.length()) {
                char c = input.charAt(endPos);
                
                switch (c) {
                    case ',':
                    case ' ':
                        numberEnd = 1;
                        sawE = false;
                        break;
                    case 'e':
                    case 'E':
                        numberEnd = 0;
                        sawE = true;
                        break;
                    case '-':
                        // After e or E a minus belongs to the exponent, as in 1e-5.
                        if (endPos != pos && !sawE) {
                            numberEnd = 1;
                            sawE = false;
                            expectedEnd = 1;
                        } else {
                            numberEnd = 0;
                            sawE = false;
                        }
                        break;
                    case '.':
                        if (!seenDot) {
                            numberEnd = 0;
                            seenDot = true;
                            sawE = false;
                        } else {
                            numberEnd = 1;
                            sawE = false;
                            expectedEnd = 1;
                        }
                        break;
                    default:
                        numberEnd = 0;
                        sawE = false;
                        break;
                }
                
                if (numberEnd != 0) {
                    break;
                }
                endPos++;
            }
            
            // Consecutive separators give an empty span, which is skipped.
            if (pos < endPos) {
                temp[validIndex++] = Float.parseFloat(input.substring(pos, endPos));
            }
            
            // expectedEnd keeps the minus or dot as the first character of the next number;
            // otherwise the separator is stepped over.
            if (expectedEnd != 0) {
                pos = endPos;
            } else {
                pos = endPos + 1;
            }
        }
        
        return resizeArray(validIndex, temp);
    }
}
