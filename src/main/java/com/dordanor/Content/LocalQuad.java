/*
 * Builds a quad from an extracted crop path made of a Photo name, _inner_ and eight dash-separated
 * integers, the naming used for inner crops in Library.moveQuads. The corner coordinates and the
 * parent shot file are derived from that path.
 */
package com.dordanor.Content;

import android.util.Log;

import com.dd.plist.NSDictionary;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalQuad extends AnnotatedQuad {
    public LocalQuad(String path) {
        long timeStart = System.currentTimeMillis();

        mExtractedFile = path;

        Log.d("LocalQuad", "LocalQuad created for " + path);

        Pattern pattern = Pattern.compile("(.*Photo[0-9.]+)_inner_([-]?[0-9]+)-([-]?[0-9]+)-([-]?[0-9]+)-([-]?[0-9]+)-([-]?[0-9]+)-([-]?[0-9]+)-([-]?[0-9]+)-([-]?[0-9]+)");
        Matcher matcher = pattern.matcher(path);
        // find matches anywhere in the path, and the greedy prefix takes the last Photo name. For
        // .../Photo123_inner_10-20-300-20-10-400-300-400.jpg the shot becomes .../Photo123.jpg,
        // with x1,y1=10,20, x2,y2=300,20, x4,y4=10,400 and x3,y3=300,400. Without a match no
        // coordinates or shot file are set.
        if (matcher.find()  && (matcher.groupCount() == 9))  {
            Log.d("LocalQuad", "LocalQuad parsing... ");
            x1 = getIntFromMatch(matcher, 2);
            y1 = getIntFromMatch(matcher, 3);
            x2 = getIntFromMatch(matcher, 4);
            y2 = getIntFromMatch(matcher, 5);

            x4 = getIntFromMatch(matcher, 6);
            y4 = getIntFromMatch(matcher, 7);
            x3 = getIntFromMatch(matcher, 8);
            y3 = getIntFromMatch(matcher, 9);

            String shotPath = matcher.group(1) + ".jpg";

            setShotFile(new File(shotPath));
        }

        Log.d("LocalQuad", "LocalQuad initialization took " + (System.currentTimeMillis() - timeStart));
    }

    private int getIntFromMatch(Matcher matcher, int group) {
        String strVal = matcher.group(group);
        // Every group is mandatory in the pattern, so after a match the value is present. A number
        // outside int range makes parseInt throw.
        if (strVal != null) {
            return Integer.parseInt(strVal);
        } else {
            return -1;
        }
    }

    @Override
    public NSDictionary getMetadata() {
        return super.getMetadata();
    }
}
